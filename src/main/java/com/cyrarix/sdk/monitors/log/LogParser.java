/*
 * Turns single log lines into LogEvent objects made by a caller-supplied factory. The constructor
 * fixes the mode. With threadFormat, parseLine uses parseThreadLine, which pulls the date, time,
 * level letter, tag and message out with the static patterns and falls back when a part is
 * missing. Otherwise parseBriefLine matches the one eventPattern chosen by epochTimestamps. Times
 * become epoch milliseconds through parseTimestamp or toMillis, which return the current time when
 * fields are missing.
 */
package com.cyrarix.sdk.monitors.log;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.monitors.log.model.LogEvent;
import com.cyrarix.sdk.monitors.log.model.LogLevel;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Log parser class
 */
public class LogParser {

    public static Pattern datePattern = Pattern.compile("(\\d{2}-\\d{2})([\\s\\S]+)"); // extract date
    public static Pattern timePattern = Pattern.compile("([\\s\\S]+)(\\s+\\d{2}:\\d{2}:\\d{2}.\\d{3})([\\s\\S]+)"); // extract time
    public static Pattern processPattern = Pattern.compile("([\\s\\S]+)(\\s+\\d+[\\s-]+\\d+)([\\s\\S]+)"); // extract process pattern with tagpath
    /**
     * Matches only when the pid and tid numbers, joined by spaces or a dash, run straight into a
     * slash path such as "1234-5678/com.example.app"; a found path moves the level letter from
     * group 3 of tagPattern to group 4 of fullTagPattern.
     */
    public static Pattern tagPathPattern = Pattern.compile("([\\s\\S]+)(\\s+\\d+[\\s-]+\\d+)(/\\S+]?)([\\s\\S]+)"); // extract tag path
    public static Pattern tagPattern = Pattern.compile("([\\s\\S]+)(\\s+\\d+[\\s-]+\\d+)(\\s+\\S[/\\s])([\\s\\S]+)"); // extract tag
    public static Pattern fullTagPattern = Pattern.compile("([\\s\\S]+)(\\s+\\d+[\\s-]+\\d+)(/\\S+]?)(\\s+\\S[/\\s])([\\s\\S]+)"); // extract tag
    public static Pattern simpleTagPattern = Pattern.compile("(^[A-Z][/\\s])([\\s\\S]+)"); // extract tag with no tagpath
    public static Pattern tagMessagePattern = Pattern.compile("(^[A-Z][/\\s])(.*?):([\\s\\S]+)"); // extract tag with no tagpath and message
    public static Pattern threadTagMessagePattern = Pattern.compile("([\\s\\S]+)(\\s+\\S[/\\s])(.*?):([\\s\\S]+)"); // extract thread, tag and message

    /**
     * Each parse path creates its event through this factory, so callers choose the LogEvent type.
     */
    public interface LogEventFactory {
        LogEvent create(long timestamp, LogLevel logLevel, String tag, String text);
    }

    public final LogEventFactory eventFactory;
    public final Pattern eventPattern;
    public final boolean threadFormat;
    public final boolean epochTimestamps;

    public LogParser(LogEventFactory eventFactory, boolean threadFormat, boolean epochTimestamps) {
        this.eventFactory = eventFactory;
        this.epochTimestamps = epochTimestamps;
        this.threadFormat = threadFormat;
        // Group 1 is the timestamp, 2 the level letter, 3 the tag before "(...)" and 4 the
        // message; the epoch form needs at least ten seconds digits, a dot and three or more
        // fraction digits, as in "1234567890.123 W/Net( 42): text".
        this.eventPattern =
            epochTimestamps ? Pattern.compile("(\\d{10,}\\.\\d{3,}) ([VDIWEFS])/(.*)\\(.*\\): (.*)")
                            : Pattern.compile("(.+) ([VDIWEFS])/(.*)\\(.*\\): (.*)");
    }

    /**
     * In epoch mode, dropping the dot turns "1234567890.123" into 1234567890123 ms; otherwise the
     * text is split at the first space into date and time for toMillis, and a missing space, or
     * one at index 0, gives the current time.
     */
    public final long parseTimestamp(String timestamp) {
        if (epochTimestamps) {
            return Long.parseLong(timestamp.replace(".", ""));
        } else {
            int index = timestamp.indexOf(" ");
            if (index > 0) {
                String date = timestamp.substring(0, index);
                String time = timestamp.substring(index + 1, timestamp.length());
                return toMillis(date, time);
            } else {
                return System.currentTimeMillis();
            }
        }
    }

    public LogEvent parseLine(String line) {
        LogEvent logEvent;
        if (threadFormat) {
            logEvent = parseThreadLine(line);
        } else {
            logEvent = parseBriefLine(line);
        }
        return logEvent;
    }

    public final LogEvent parseThreadLine(String line) {
        // Date and time are matched separately; a missing part comes back as "" and toMillis then
        // returns the current time.
        long timestamp = toMillis(extractGroup(line, datePattern, 1), extractGroup(line, timePattern, 2));

        String tagPathStr = extractGroup(line, tagPathPattern, 3).replace("/", "");
        // For "03-14 10:20:30.456  1234  5678 I Net: hi" no path is found, so group 3 of
        // tagPattern gives "I".
        String tag = extractGroup(line, tagPathStr.isEmpty() ? tagPattern : fullTagPattern, tagPathStr.isEmpty() ? 3 : 4);
        if (tag.isEmpty()) { // fall back to a line that starts with the level
            tag = extractGroup(line, simpleTagPattern, 1);
        }

        // With the padding, the startsWith test below needs the letter followed by a space, not
        // just any line that begins with that letter.
        if (tag.length() == 1) { // pad a bare level letter
            tag = tag.concat(" ");
        }

        String levelStr = tag.trim().replace("/", "");
        LogLevel logLevel = parseLevel(levelStr);

        // In the example the split at " I Net:" leaves " hi"; for "I/Net: hi" the first regex
        // needs leading whitespace, so the anchored one gives ["", " hi"]. Only exactly two pieces
        // keep a message.
        String[] split = line.split("(\\s+\\S[/\\s])(.*?):");
        if (split.length == 1) { // fall back to a line that starts with the level
            split = line.split("(^[A-Z][/\\s])(.*?):");
        }
        String postfix = (split.length == 2 ? split[1].trim() : "");
        if (!postfix.isEmpty() && postfix.charAt(0) == ':') {
            postfix = postfix.substring(1).trim();
        }
        String message = postfix;

        // Lines that start with the level use tagMessagePattern, others the thread pattern; both
        // yield the text between the level and the first colon, "Net" in both examples.
        String extractedTag = (line.startsWith(tag)
                ? extractGroup(line, tagMessagePattern, 2)
                : extractGroup(line, threadTagMessagePattern, 3)).replace(":", "");

        LogEvent logEvent = eventFactory.create(timestamp, logLevel, extractedTag, message);
        // Without a tag the message becomes the raw line, so no text is lost.
        if (isTagEmpty(logEvent)) {
            logEvent = logEvent.withMessage(line);
        }

        return logEvent;
    }

    /**
     * Returns the first LogLevel constant in declaration order whose name starts with str; an
     * empty string matches the first constant, while null or no match gives VERBOSE.
     */
    public final LogLevel parseLevel(String str) {
        if (str != null) {
            for (LogLevel logLevel : LogLevel.values()) {
                if (logLevel.name().startsWith(str)) {
                    return logLevel;
                }
            }
        }
        return LogLevel.VERBOSE;
    }

    public final LogEvent parseBriefLine(String line) {
        // find accepts a match anywhere in the line; an exception from parseTimestamp, such as a
        // non-numeric date part, is caught and logged and ends in the fallback below.
        Matcher matcher = eventPattern.matcher(line);
        try {
            if (matcher.find()) {
                String timestamp = matcher.group(1);
                String levelString = matcher.group(2);
                String tag = matcher.group(3).trim();
                String message = matcher.group(4);

                return eventFactory.create(parseTimestamp(timestamp), parseLevel(levelString), tag, message);
            }
        } catch (Exception e) {
            CyrarixLogger.d(e);
        }

        CyrarixLogger.d("Cannot parse log: %s", line);
        // An unparsed line becomes a VERBOSE event with an empty tag, the whole line as its text
        // and the current time.
        return eventFactory.create(System.currentTimeMillis(), LogLevel.VERBOSE, "", line);
    }

    public final boolean isTagEmpty(LogEvent logEvent) {
        return logEvent.tag == null || logEvent.tag.isEmpty();
    }

    public final String extractGroup(String text, Pattern pattern, int group) {
        Matcher matcher = pattern.matcher(text);
        // matches needs the whole text to fit; the group is trimmed, and no match yields "" rather
        // than null.
        return (matcher.matches() ? matcher.group(group).trim() : "");
    }

    /**
     * Sets month, day and time of day on a Calendar for now, keeping the current year and default
     * time zone: "03-14" and "10:20:30.456" give month index 2, day 14, 10:20:30 and 456 ms. Any
     * split other than two date parts and four time parts, including "", returns the current time.
     */
    public final long toMillis(String date, String time) {
        Calendar calendar = Calendar.getInstance();
        String[] dateParts = date.split("-");
        String[] timeParts = time.split("[:.]");

        if (!hasValidParts(dateParts, timeParts)) {
            return calendar.getTimeInMillis();
        }

        calendar.set(Calendar.MONTH, Integer.parseInt(dateParts[0]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[1]));

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(timeParts[2]));
        calendar.set(Calendar.MILLISECOND, Integer.parseInt(timeParts[3]));

        return calendar.getTimeInMillis();
    }

    public final boolean hasValidParts(String[] dateParts, String[] timeParts) {
        return dateParts.length == 2 && timeParts.length == 4;
    }
}
