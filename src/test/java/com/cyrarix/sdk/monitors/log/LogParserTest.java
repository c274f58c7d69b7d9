/*
 * Checks that LogParser turns a single log line into a LogEvent for three inputs: a line stamped
 * with epoch seconds, a threadtime line, and a line that fits neither format. Each test builds its
 * own parser from EVENTS and two boolean flags, then asserts only the fields that the parser
 * fills.
 */
package com.cyrarix.sdk.monitors.log;

import static org.junit.Assert.assertEquals;

import com.cyrarix.sdk.log.LogScope;
import com.cyrarix.sdk.monitors.log.model.LogEvent;
import com.cyrarix.sdk.monitors.log.model.LogLevel;

import org.junit.Test;

import java.util.Calendar;

public class LogParserTest {
    /**
     * Pins scope, zone and the remaining numeric field to fixed values, so the only fields that
     * vary are timestamp, level, tag and text, which the parser passes in.
     */
    static final LogParser.LogEventFactory EVENTS = new LogParser.LogEventFactory() {
        @Override
        public LogEvent create(long timestamp, LogLevel level, String tag, String text) {
            return new LogEvent(timestamp, level, LogScope.SYSTEM, "UTC", 1, tag, text);
        }
    };

    @Test
    public void epochLineGivesTimeLevelTrimmedTagAndMessage() {
        // Epoch seconds with a fraction, 1700000000.123, become the milliseconds 1700000000123.
        // The padded tag "Net" is trimmed before the "( 4242)" part. The message keeps its own
        // later colon, as in "slow: 3 s".
        LogEvent event = new LogParser(EVENTS, false, true).parseLine("1700000000.123 W/Net     ( 4242): slow: 3 s");
        assertEquals(1700000000123L, event.timestamp);
        assertEquals(LogLevel.WARN, event.level);
        assertEquals("Net", event.tag);
        assertEquals("slow: 3 s", event.message);
    }

    @Test
    public void threadtimeLineGivesDateLevelTagAndMessage() {
        // The threadtime line carries no year, so only month, day and millisecond are read back
        // through Calendar in the default zone. Calendar.MONTH counts from zero, so the "03" in
        // the line is 2.
        LogEvent event = new LogParser(EVENTS, true, true).parseLine("03-15 12:34:56.789  4242  4243 E Net     : refused");
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(event.timestamp);
        assertEquals(2, time.get(Calendar.MONTH));
        assertEquals(15, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(789, time.get(Calendar.MILLISECOND));
        assertEquals(LogLevel.ERROR, event.level);
        assertEquals("Net", event.tag);
        assertEquals("refused", event.message);
    }

    @Test
    public void unparsedLineIsVerboseWithTheRawLine() {
        // A line that fits neither format still yields an event instead of nothing: level VERBOSE,
        // an empty tag, and the whole line as the message.
        LogEvent event = new LogParser(EVENTS, false, true).parseLine("--------- beginning of main");
        assertEquals(LogLevel.VERBOSE, event.level);
        assertEquals("", event.tag);
        assertEquals("--------- beginning of main", event.message);
    }
}
