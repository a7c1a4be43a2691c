package com.mathworks.helpsearch.json;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonStringUtils
{
    private static final Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\x00-\\x7f]+");

    private JsonStringUtils()
    {
        //static class, no constructor
    }

    /**
     * @param str to escape double quotes, backslashes, new lines and non-ASCII characters in
     * @return a string in which JSON control characters are properly escaped.
     */
    public static String escapeJsonString(final String str)
    {
        // Quotes and backslashes are escaped first, because the next step adds backslashes of its
        // own that must not be doubled.
        String escaped = str.replaceAll("[\"\\\\]", "\\\\$0");     //only double quotes and backslashes are escaped here
        escaped = escapeNonAsciiCharacters(escaped);
        // A newline is ASCII, so it passes the previous step unchanged and is turned into
        // backslash-n here.
        escaped = escaped.replaceAll("\\n", "\\\\n");
        return escaped;
    }

    /**
     * Search for and return an escaped string without mangling pre-escaped characters.
     * @param toEscape String that could contain previously escaped strings to be left as is, plus some new strings to be escaped.
     * @return Escaped version of {@code toEscape}
     */
    private static String escapeNonAsciiCharacters(final String toEscape)
    {
        final Matcher matcher = NON_ASCII_PATTERN.matcher(toEscape);
        final StringBuffer result = new StringBuffer();
        while(matcher.find())
        {
            final String replacement = unicodeEscape(matcher.group());
            // quoteReplacement keeps the backslash in each escape from being read by
            // appendReplacement as a group reference or escape.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * @param text A string which can contain characters outside the ACSII range.
     * @return {@code text} with each character outside of ASCII range replaced with its
     *         Unicode escape sequence.
     */
    private static String unicodeEscape(final String text) {
        if (text.isEmpty()) {
            return text;
        }

        if (text.length() == 1) {
            return unicodeEscape(text.charAt(0));
        }

        final StringBuilder result = new StringBuilder();
        final char[] chars = text.toCharArray();
        for (final char c : chars) {
            result.append(unicodeEscape(c));
        }

        return result.toString();
    }

    private static String unicodeEscape(final char c) {
        // Four lower-case hex digits per UTF-16 unit, e.g. é gives backslash-u00e9; a character
        // beyond U+FFFF becomes two escapes, one per surrogate.
        return String.format("\\u%04x", Integer.valueOf(c));
    }

    public static String unescapeJsonString(final String jsonString)
    {
        final StringBuilder sb = new StringBuilder();
        boolean afterBackslash = false;
        for(int i = 0; i < jsonString.length(); i++)
        {
            final char currentChar = jsonString.charAt(i);
            if(afterBackslash)  //if the previous char was a '\', check for escaped chars
            {
                afterBackslash = false;
                // Only n and u are decoded; any other escaped character, such as t, is kept as
                // that letter. A lone trailing backslash is dropped.
                switch (currentChar)
                {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'u':  //assuming 'u' indicates a unicode character, e.g. \u00E9 should be the e with an apostrophe, é
                        final String unicodeHex = jsonString.substring(i + 1, i + 5);
                        final char unicodeChar = (char)Integer.parseInt(unicodeHex, 16);       //parse hex string, use char to get string repr. of decimal
                        sb.append(unicodeChar);
                        // Skips the four hex digits, so one escape for é consumes six characters
                        // in all.
                        i += 4; //have read the next 4 chars of jsonString that are all unicode
                        break;
                    default:
                        //any other escaped char is added without changes, e.g. a backslash or a double quote
                        sb.append(currentChar);
                }
            }
            else if(currentChar == '\\')    //When the current char is a '\', skip processing and just turn the next char.
            {
                afterBackslash = true;
            }
            else //if there was no previous \, then add the current char without changes
            {
                sb.append(currentChar);
            }
        }
        return sb.toString();
    }

    /**
     * @return A properly escaped JSON string complete with surrounding double quotes.
     */
    public static String toJsonString(final String str)
    {
        return '\"' + escapeJsonString(str) + '\"';
    }
}
