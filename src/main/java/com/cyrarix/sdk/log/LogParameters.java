/*
 * Holds the parameters of a log query: an optional pid, a level, an optional tag and message
 * filter, and two format flags. The shorter constructors chain down to the six-argument one and
 * fill in defaults. equals and hashCode give the class value semantics over every field but
 * legacyFormat.
 */
package com.cyrarix.sdk.log;

public class LogParameters {

    /**
     * Declared in order from VERBOSE to SILENT, so ordinal and compareTo follow that order;
     * toString returns the one-letter code, for example WARNING gives W.
     */
    public static enum Level {
        VERBOSE('V'),
        DEBUG('D'),
        INFO('I'),
        WARNING('W'),
        ERROR('E'),
        FATAL('F'),
        SILENT('S');

        public final char code;

        Level(char code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return Character.toString(code);
        }

        /**
         * Builds a new array on every call, so a caller can change it without affecting other
         * callers; the order matches the declaration order.
         */
        public static Level[] allLevels() {
            return new Level[]{
                    VERBOSE, DEBUG, INFO, WARNING, ERROR, FATAL, SILENT
            };
        }
    }

    public final Integer pid;
    public final Level level;
    public final String tag;
    public final String message;
    public final boolean legacyFormat;
    public final boolean isUsingEpoch;

    /**
     * Shortest form: VERBOSE level, with no pid, tag or message filter.
     */
    public LogParameters(boolean legacyFormat, boolean isUsingEpoch) {
        this(Level.VERBOSE, legacyFormat, isUsingEpoch);
    }

    public LogParameters(
            Level level,
            boolean legacyFormat,
            boolean isUsingEpoch
    ) {
        this(null, level, legacyFormat, isUsingEpoch);
    }

    public LogParameters(
            Integer pid,
            Level level,
            boolean legacyFormat,
            boolean isUsingEpoch
    ) {
        this(pid, level, null, null, legacyFormat, isUsingEpoch);
    }

    /**
     * tag and messageFilter may be null to leave them unset, and equals treats two nulls as equal.
     */
    public LogParameters(
            Integer pid,
            Level level,
            String tag,
            String messageFilter,
            boolean legacyFormat,
            boolean isUsingEpoch
    ) {
        this.pid = pid;
        this.level = level;
        this.tag = tag;
        this.message = messageFilter;
        this.legacyFormat = legacyFormat;
        this.isUsingEpoch = isUsingEpoch;
    }

    /**
     * legacyFormat takes no part in equality, so toggling it alone yields an equal object. hashCode
     * follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogParameters that = (LogParameters) o;

        if (isUsingEpoch != that.isUsingEpoch) return false;
        if (pid != null ? !pid.equals(that.pid) : that.pid != null)
            return false;
        if (level != that.level) return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null)
            return false;
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike; a null field contributes 0,
        // and isUsingEpoch contributes 1 or 0.
        int result = pid != null ? pid.hashCode() : 0;
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (isUsingEpoch ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // legacyFormat is left out of this text as well.
        return "LogParameters{" +
                "pid=" + pid +
                ", level=" + level +
                ", tag='" + tag + '\'' +
                ", message='" + message + '\'' +
                ", isUsingEpoch=" + isUsingEpoch +
                '}';
    }
}
