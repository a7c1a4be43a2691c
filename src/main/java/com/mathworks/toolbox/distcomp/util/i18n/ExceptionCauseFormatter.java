package com.mathworks.toolbox.distcomp.util.i18n;

/**
 * Helper class to format/process the causes of an exception such that the
 * message fits with the style of this codebase.
 */
public final class ExceptionCauseFormatter {
    /**
     * Prevent instantiation of this utility class.
     */
    private ExceptionCauseFormatter() {
    }

    /**
     * Returns a string containing the localized message from the cause of
     * the specified exception (if a cause is present) followed by a period.
     * If no cause is set on the exception, the empty string is returned.
     */
    public static String formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(
            final Exception e) {
        // Note that we get the localizedMessage of the cause not the exception
        // unwrapped.  This is so that we only display one localized message for
        // this exception.
        return (null != e.getCause()) ? (e.getCause().getLocalizedMessage() + '.') : "";
    }
    
    /**
     * Returns a string containing the message from the cause of
     * the specified exception (if a cause is present) followed by a period.
     * If no cause is set on the exception, the empty string is returned.
     */
    public static String formatExceptionCauseMessageAndMaybeAddPeriod(
            final Exception e) {
        // This uses the cause's unlocalized message. A cause whose message is null gives "null."
        // because string concatenation turns null into text. The exception passed in must not
        // itself be null.
        return (null != e.getCause()) ? (e.getCause().getMessage() + '.') : "";
    }
}
