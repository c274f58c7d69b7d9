/*
 * Turns a map of multi-valued entries into one string per key by joining the values with "; ". For
 * example, {"Accept": ["a", "b"]} becomes {"Accept": "a; b"}, and a key with an empty list maps to
 * "". It always returns a new HashMap, which is empty for empty input.
 */
package com.cyrarix.sdk.maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MultiValueFlattener {

    public static Map<String, String> flatten(Map<String, List<String>> multiValuesEntity) {
        final Map<String, String> singleValuesMap = new HashMap<>();
        if (!multiValuesEntity.isEmpty()) {
            for (Map.Entry<String, List<String>> headerEntry : multiValuesEntity.entrySet()) {
                final StringBuilder builder = new StringBuilder();
                for (String value : headerEntry.getValue()) {
                    builder.append(value).append("; ");
                }
                String headerContent = builder.toString();
                // Cuts the trailing "; " the loop added after the last value; an empty list has
                // nothing to cut.
                if (headerEntry.getValue().size() > 0) {
                    headerContent = headerContent.substring(0, headerContent.length() - 2);
                }
                singleValuesMap.put(headerEntry.getKey(), headerContent);
            }
        }
        return singleValuesMap;
    }
}
