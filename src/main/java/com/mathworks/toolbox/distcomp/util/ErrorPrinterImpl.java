/*
 * Formats exceptions for display and writes them to a PrintStream chosen at construction,
 * System.err by default. printError(Throwable) picks the style: a DistcompDiagnosticException
 * prints only its message, followed by its cause messages with the deepest cause first. Every
 * other throwable also gets a stack trace, its class name and a forward caused-by chain. Both
 * paths end in printError(String, String), which prints the headline, then indents the cause text
 * and wraps it in a localized template. The separator and template texts come from
 * ErrorPrinterMessageCode, which maps each constant to a resource bundle key and a MATLAB message
 * identifier.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.PrintStream;

/**
 * Error printing facilities for distributed Java jobs.
 */
public final class ErrorPrinterImpl implements ErrorPrinter {
    /**
     * Named values for the isStackTrace argument of printThrowable, so the two calls in
     * printError(Throwable) read as intent rather than as bare booleans.
     */
    private final static boolean STACKTRACE = true;
    private final static boolean NOSTACKTRACE = false;

    /**
     * The stream to print the error to.
     */
    private final PrintStream fOutStream;

    
    /** @see #ErrorPrinterImpl(PrintStream) */
    public ErrorPrinterImpl() {
        this(System.err);
    }
    
    /**
     * Creates an error printer writing to the given stream.
     * 
     * @param outStream Stream to direct error printing to, eg,
     *    {@link System#err}
     */
    public ErrorPrinterImpl(final PrintStream outStream) {
        fOutStream = outStream;
    }

    @Override
    public void printError(final String message, final Exception e) {
        fOutStream.println(message);
        printError(e);
    }

    @Override
    public void printError(final Throwable e) {
        // Only the runtime type decides the style, so a subclass of DistcompDiagnosticException is
        // also printed without a stack trace.
        if (e instanceof DistcompDiagnosticException) {
            // No stack trace for this exception
            printThrowable(e, NOSTACKTRACE);
        } else {
            // Stack trace for all other exceptions
            printThrowable(e, STACKTRACE);
        }
        
    }
    
    @Override
    public void printThrowable(final Throwable e, final boolean isStackTrace) {
        String message = "";
        final String preString;
        final String postString;
        
        // With a stack trace, the headline carries the runtime class, e.g. 'java.io.IOException:
        // disk full', and the causes follow in forward order. Without one, only the bare message
        // is shown and the causes are listed in reverse with localized text.
        if (isStackTrace) {
            // printStackTrace writes to the standard error stream, not to fOutStream, so with a
            // custom stream the trace and the formatted text go to different places.
            e.printStackTrace();
            preString = e.getClass().getName() + ": ";
            postString = getCauseMessage(e.getCause());
        } else {
            preString = "";
            postString = getReverseCauseMessage(e.getCause(), true);
        }
        
        message+=preString + e.getMessage();
        
        printError(message, postString);
    }
    
    /**
     * Prints a standard error message to the stream specified at construction
     * time, optionally including more detailed information to help diagnose
     * causes etc.
     * 
     * @param message  Main exception message to be displayed to the user
     * @param postString Optional additional text to be displayed
     *    below regular output
     */
    @Override
    public void printError(final String message, final String postString) {
        // The extra newline leaves a blank line between the headline and the cause block.
        fOutStream.println(message + "\n");
        
        if (postString != null) {
            final String indentString = "   "; // Indent higher-level info
            
            // Every line of the cause text is indented by three spaces. replaceAll handles the
            // lines that follow a newline and replaceFirst on '^' prefixes the first line, so
            // 'a\nb' becomes '   a\n   b'.
            final String finalString =
                postString.replaceAll("\n", "\n" + indentString).
                                    replaceFirst("^", indentString);
            
            fOutStream.println(ErrorPrinterMessageCode.ErrorCauseTemplate.
                                    createLocalizedMessage(finalString));
        }
    }
    
    /**
     * Walks down cause stack-trace until the bottom is reached
     *
     * @param localizeMessage Retrieve a localized version of the message
     * @return Steps down the stack until there are no causes to get messages
     */
    public String getReverseCauseMessage(final Throwable e,
                                         final boolean localizeMessage) {
        final StringBuilder message = new StringBuilder();
        Throwable nextCause = e;

        // Each message is inserted at the front, so the deepest cause ends up first. For A caused
        // by B caused by C, the result is 'C', a newline, the separator and 'B', then a newline,
        // the separator and 'A'. A null argument gives an empty string.
        while (nextCause != null) {
            if (message.length() > 0) {
                // Ensure new root is on a newline
                message.insert(0, "\n");
            }

            // localizeMessage switches both the message getter and the separator between their
            // localized and plain forms.
            message.insert(0, localizeMessage ? nextCause.getLocalizedMessage()
                                              : nextCause.getMessage());
            
            nextCause = nextCause.getCause();
            
            if (nextCause != null) {
                message.insert(0, localizeMessage ? 
                        ErrorPrinterMessageCode.ReverseCauseMessage.createLocalizedMessage() :
                        ErrorPrinterMessageCode.ReverseCauseMessage.createMessage());
            }
        }

        return message.toString();
    }
    
    /**
     * Walks down cause stack-trace until the bottom is reached
     * 
     * @return ClassOfSubException: SubExceptionMessage (Caused by...)
     */
    private String getCauseMessage(final Throwable e) {
        final StringBuilder message = new StringBuilder();
        Throwable nextCause = e;

        // Appends in chain order, giving e.g. 'java.io.IOException: x', then the CausedBy text,
        // then 'java.net.SocketException: y'. The separator appears only between entries, and a
        // null cause yields an empty string.
        while (nextCause != null) {
            // e.getClass().getName() gives the name of the runtime subclass of e
            message.append(nextCause.getClass().getName()).append(": ");
            // Must use localized message
            message.append(nextCause.getLocalizedMessage());
            nextCause = nextCause.getCause();
            
            if (nextCause != null) {
                message.append(ErrorPrinterMessageCode.CausedByMessage.createLocalizedMessage());
            }
        }
        
        return message.toString();
    }
    
    /**
     * Error Message Codes for ErrorPrinterImpl
     *
     */
    private enum ErrorPrinterMessageCode implements
            I18nMatlabIdentifiedMessageCreator {
        /**
         * Identifies an error cause template
         * 
         * Substitutions:<br/>
         * 0: {@link String} - Error Cause String A returned from a Cause
         */
        ErrorCauseTemplate,
        
        /**
         * Identifies the Reverse Cause Message. Separates one cause from
         * another in reverse order, closest to the deepest cause.
         */
        ReverseCauseMessage, 
        
        /**
         * Identifies the standard Caused By message.
         */
        CausedByMessage;
        
        private static final String RESOURCE_BUNDLE_NAME = 
                "com.mathworks.toolbox.distcomp.util.resources.RES_util";
        
        
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = 
            "parallel.cluster.jobmanager.";
        
        
        private static final String MATLAB_ERROR_ID_PREFIX =  
            "parallel:cluster:jobmanager:";
        
        @Override
        public String createMessage(final Object... objects) {
            return MessageGenerator.createMessage(this, false, objects);
        }
        
        @Override
        public String createLocalizedMessage(final Object... objects) {
            return MessageGenerator.createLocalizedMessage(this, false, objects);
        }
        
        @Override
        public String getResourceBundleName() {
            return RESOURCE_BUNDLE_NAME;
        }
        
        @Override
        public String getBundleKey() {
            // Both the bundle key and the message identifier are built from name(), e.g.
            // 'parallel.cluster.jobmanager.CausedByMessage' and
            // 'parallel:cluster:jobmanager:CausedByMessage', so renaming a constant changes both
            // lookups.
            return RESOURCE_BUNDLE_KEY_PREFIX + name();
        }
        
        @Override
        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + name();
        }
    }
}
