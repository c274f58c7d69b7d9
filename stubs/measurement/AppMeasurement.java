// Stands for Firebase Analytics behind its connector: keeps each logged event as "origin name params", in order.
package measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppMeasurement implements AppMeasurementApi {
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        StringBuilder line = new StringBuilder(origin).append(' ').append(name);
        for (String key : params.keySet()) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        events.add(line.toString());
    }
}
