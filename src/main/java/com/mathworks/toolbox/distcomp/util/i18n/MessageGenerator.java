package com.mathworks.toolbox.distcomp.util.i18n;

import java.lang.reflect.Field;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * Generates messages from ResourceBundles and checks that the message
 * arguments fill the holes of the format string.
 */
public final class MessageGenerator {
    /**
     * Prevent utility class from construct.
     */
    private MessageGenerator() {
    }

    /**
     * Creates a message from a ResourceBundle.
     *
     * @param key          to look up in the bundle.
     * @param prependKey   set to true if we wish to prepend the key into the message.
     * @param locale       to create the string with.
     * @param objects      for formatting the message with.
     * @return Formatted message.
     * @throws CouldNotCreateMessageException
     */
    private static String createMessage(
            final BundleKey key,
            final boolean prependKey,
            final Locale locale,
            final Object... objects) {
        // Any Exception here, such as a missing bundle or key, a malformed pattern or a failed
        // reflective read, is rethrown as CouldNotCreateMessageException. The checks report by
        // assert, and AssertionError is not an Exception, so it passes through unwrapped.
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(
                    key.getResourceBundleName(),
                    locale);
            final String formatString = bundle.getString(key.getBundleKey());
            final MessageFormat format = new MessageFormat(formatString, locale);

            // This check runs before formatting because format() quietly ignores extra arguments.
            verifyNumberOfHoles(format, formatString, objects, key, locale);

            String fullMessage = format.format(objects);
        
            // This check runs on the produced text, after formatting.
            verifyHolesFilledIn(formatString, fullMessage, objects, key, locale);
            
            if (prependKey) {
                // The key is added through its toString(), not getBundleKey(), so the prefix
                // depends on the BundleKey implementation.
                fullMessage = key + ": " + fullMessage;
            }
            return fullMessage;
        } catch (final Exception e) {
            throw new CouldNotCreateMessageException(key, locale, objects, e);
        }
    }

    /**
     * Checks that the number of holes in the messages match the number of arguments given.
    */
    private static void verifyNumberOfHoles(MessageFormat format, final String formatString, final Object[] objects, 
                                            BundleKey key, Locale locale) {
        Format[] formats = format.getFormats();
        // A pattern with no placeholder at all skips this check, so surplus arguments to plain
        // text go unreported.
        if (formats.length > 0) {
            int maxFormattedElement;
            int numObjects;
            
            try {
                // Read the private argument numbers of the MessageFormat
                Field privateField = format.getClass().getDeclaredField("argumentNumbers");
                privateField.setAccessible(true);
                
                int[] vals = (int[]) privateField.get(format);
                // The expected count is the highest argument index plus one. So "{0} and {2}"
                // expects 3 arguments although {1} is unused, and "{0}{0}" expects 1.
                maxFormattedElement = Collections.max(Arrays.asList(ArrayUtils.toObject(vals))).intValue() + 1;
                numObjects = objects.length;
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        
            //Check to make sure the number of messages that are supposed to be there are the ones there.
            if (maxFormattedElement != numObjects) {
                // The exception is built only to supply the assertion message and is never thrown.
                // Without -ea a mismatch goes unnoticed.
                Exception e = new IncorrectNumberOfHolesException(key, locale, formatString, objects, 
                                                    maxFormattedElement, numObjects);            
                    assert false : e.getMessage();
            }               
        }
    }

    /**
     * This matches only a bare placeholder such as "{3}". A typed one like "{0,number}" is not
     * matched.
     */
    private static final Pattern HOLE_PATTERN = Pattern.compile("\\{[0-9]+\\}");

    /**
     * Checks that all the arguments appear in the final message and that no
     * holes remain.
     */
    private static void verifyHolesFilledIn(final String formatString,
                                            final String fullMessage, final Object[] objects,
                                            BundleKey key, Locale defaultLocale) {
        // The search runs over the formatted output, so an argument whose own text contains
        // something like "{1}" is reported as an unfilled hole.
        final Matcher matcher = HOLE_PATTERN.matcher(fullMessage);

        // Each argument is formatted alone in the same locale so its text matches its default
        // rendering in the message. For example, 1234 under Locale.US becomes "1,234". A typed
        // placeholder such as "{0,number,#}" renders differently and trips the check.
        final MessageFormat formater = new MessageFormat("{0}", defaultLocale);
        for (final Object object : objects) {
            String formatted = formater.format(new Object[]{object});
            // Only presence is tested, not position, so an argument whose text happens to appear
            // elsewhere in the message passes.
            if (!fullMessage.contains(formatted)) {
                Exception e = new MissingArgumentException(key, defaultLocale,
                                                           formatString, objects,
                                                           formatted);
                // This is reported only when assertions are enabled.
                assert false : e.getMessage();
            }
        }
        if (matcher.find()) {
            Exception e = new HoleNotFilledException(key, defaultLocale,
                                                     formatString, objects,
                                                     fullMessage);
            // This is reported only when assertions are enabled, and only the first remaining hole
            // is named.
            assert false : e.getMessage();
        }
    }

    /**
     * Uses a ResourceBundle and applies the arguments to the message.
     */
    public static String createMessage(final BundleKey key, final boolean prependKey,
                                       final Object... args) {
        // The English message always uses Locale.US, whatever the JVM default is.
        return createMessage(key, prependKey, Locale.US, args);
    }

    /**
     * Uses a ResourceBundle and applies the arguments to the message.
     * Returns the message created from default locale.
     */
    public static String createLocalizedMessage(final BundleKey key,
                                                final boolean prependKey,
                                                final Object... args) {
        // The result follows the JVM default locale, so it can differ between hosts.
        return createMessage(key, prependKey, Locale.getDefault(), args);
    }

    /**
     * Custom RuntimeException that provides extra information about the
     * message key, locale, and message arguments.
     */
    public static final class CouldNotCreateMessageException extends RuntimeException {
        private final BundleKey fKey;
        private final Locale fLocale;
        private final Object[] fMessageArguments;

        private CouldNotCreateMessageException(final BundleKey key,
                                               final Locale locale, final Object[] messageArguments,
                                               final Exception cause) {
            super(cause);

            fKey = key;
            fLocale = locale;
            fMessageArguments = messageArguments;
        }

        @Override
        public String getMessage() {
            // The cause's message is not included here. It is available only through getCause().
            return "Could not create message for key " + fKey.getBundleKey() +
                    " in locale " + fLocale + " with arguments " +
                    Arrays.toString(fMessageArguments);
        }
    }

    /**
     * More generic RuntimeException class extended by several exceptions having
     * to do with improperly setup messages.
     */
    public static abstract class BadHolesException extends RuntimeException {
        private final BundleKey fKey;
        private final Locale fLocale;
        private final Object[] fMessageArguments;
        private final String fFormatString;

        private BadHolesException(final BundleKey key, final Locale locale,
                             final String formatString,
                             final Object[] messageArguments) {
            fKey = key;
            fLocale = locale;
            fMessageArguments = messageArguments;
            fFormatString = formatString;
        }

        @Override
        public String getMessage() {
            return "Message arguments incorrect for message with key: " + fKey.getBundleKey()
            + " in locale "+ fLocale +" with arguments "
            + Arrays.toString(fMessageArguments) + ".\n Format string: "
            + fFormatString + ".";
        }
    }

    /**
     * Custom RuntimeException for when there are a different number of arguments
     * than holes contained in the formatString.
     */
    public static final class IncorrectNumberOfHolesException extends
        BadHolesException {
        private final int fExpected;
        private final int fActual;

        private IncorrectNumberOfHolesException(final BundleKey key,
                                                final Locale locale, final String formatString,
                                                final Object[] messageArguments, final int expected,
                                                final int actual) {
            super(key, locale, formatString, messageArguments);

            fExpected = expected;
            fActual = actual;
        }

        @Override
        public String getMessage() {
            return super.getMessage() + "\n Expected number of holes: "
            + fExpected + ".\n Actual number of holes: " + fActual + '.';
        }
    }

    /**
     * Custom RuntimeException for when the formatted message does not contain
     * a given argument.
     */
    public static final class MissingArgumentException extends BadHolesException {
        private final String fExpected;

        private MissingArgumentException(final BundleKey key, final Locale locale,
                                         final String formatString,
                                         final Object[] messageArguments, final String expected) {
            super(key, locale, formatString, messageArguments);

            fExpected = expected;
        }

        @Override
        public String getMessage() {
            return super.getMessage() + "\n Expected '" + fExpected
            + "' to appear in message.";
        }
    }

    /**
     * Custom RuntimeException for when the formatted message still contains
     * a hole.
     */
    public static final class HoleNotFilledException extends BadHolesException {
        private final String fFormattedMessage;

        private HoleNotFilledException(final BundleKey key, final Locale locale,
                                       final String formatString,
                                       final Object[] messageArguments, final String formattedMessage) {
            super(key, locale, formatString, messageArguments);

            fFormattedMessage = formattedMessage;
        }

        @Override
        public String getMessage() {
            return super.getMessage()
            + "\n Found hole of form '{N}' in message "
            + "indicating a formatting error."
            + "\n Formatted message: " + fFormattedMessage;
        }
    }
}
