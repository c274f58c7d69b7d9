/*
 * Reads a text file fully into an unmodifiable list of lines and can join them back with the
 * platform line separator. readFileLines reads with the default charset through FileReader, closes
 * the reader even when reading fails, and wraps the collected list in Lines.
 */
package com.cyrarix.sdk.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextFile {

    public static final String lineSeparator = System.getProperty("line.separator");

    public static String getLineSeparator() {
        return lineSeparator;
    }

    public final File file;

    public TextFile(String path) {
        this(new File(path));
    }

    public TextFile(File file) {
        this.file = file;
    }

    public Lines readLines() throws IOException {
        return readFileLines(file);
    }

    public static Lines readFileLines(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        ArrayList<String> lines = new ArrayList<String>();
        String line;
        try {
            while (true) {
                // readLine strips \n, \r and \r\n, so a trailing newline adds no empty line, and
                // an empty file gives an empty list.
                line = reader.readLine();
                if (line != null) {
                    lines.add(line);
                } else {
                    break;
                }
            }
        } finally {
            reader.close();
        }
        return new Lines(lines);
    }

    public static final class Lines {

        public final List<String> lines;

        public List<String> getLines() {
            return lines;
        }

        public Lines(List<String> lines) {
            // The wrapper is a read-only view, so changes made through the caller's own reference
            // to the list still show through it.
            this.lines = Collections.unmodifiableList(lines);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            for (String line: lines) {
                builder.append(line);
                builder.append(getLineSeparator());
            }
            // Example with separator \n: lines a and b build a\nb\n, and cutting the last
            // separator gives a\nb; a single empty line builds just the separator and also yields
            // the empty string.
            if (builder.length() == 0) {
                return "";
            }
            // drop the trailing separator
            return builder.substring(0, builder.length() - getLineSeparator().length());
        }
    }

}
