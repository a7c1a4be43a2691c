/*
 * Parses JSON text into a JsonEntity tree with a recursive-descent reader that shares one cursor,
 * fIndex, over the input. getNextParser skips whitespace and chooses a part parser from the
 * current character. The object and array parsers call it again for each value, so nested values
 * recurse. Each part parser starts on its first character and leaves the cursor just past what it
 * consumed, and the callers rely on that. Strings may use single or double quotes, primitives are
 * limited to true, false and unsigned integers, and malformed input mostly ends in an
 * IllegalStateException.
 */
package com.mathworks.helpsearch.json;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpJsonParser
{
    private final String fJsonString;
    /**
     * Every nested parser reads and advances this cursor. A second call to parse continues from
     * where the first one stopped, not from the start.
     */
    private int fIndex = 0;

    public HelpJsonParser(final String jsonString)
    {
        fJsonString = jsonString;
    }

    /**
     * @return a JsonEntity
     * @throws IllegalStateException if the JSON string is invalid.
     */
    public JsonEntity parse()
    {
        // Only the first value is read, and any text after it is not examined.
        return getNextParser().parse();
    }

    private JsonPartParser getNextParser()
    {
        // Returns null when only whitespace remains.
        if(advanceToNonWhitespaceChar())
        {
            // The peek does not move the cursor, so the chosen parser consumes the opening
            // character itself. Any other character goes to the primitive parser, which decides
            // whether it is valid.
            switch(getCurrentChar(false))
            {
                case '[':
                    return new JsonArrayParser();
                case '{':
                    return new JsonObjectParser();
                case '"':
                case '\'':
                    return new JsonStringParser();
               default:
                    return new JsonPrimitiveParser();
            }
        }
        return null;
    }

    private interface JsonPartParser
    {
        JsonEntity parse();
    }

    private class JsonObjectParser implements JsonPartParser
    {
        private final JsonObject fJsonObject = new JsonObject();

        public JsonObject parse()
        {
            fIndex++;   // skip starting '{'
            boolean moreChars = advanceToNonWhitespaceChar();
            // For {"a": 1}, the name "a" is captured up to ':' and unquoted to a, the ':' is
            // skipped, and 1 is parsed. Whitespace is then skipped to '}', and the next pass
            // returns the object with the cursor past '}'.
            while(moreChars)
            {
                final char currentChar = getCurrentChar(false);
                if(currentChar == '}')
                {
                    fIndex++;
                    return fJsonObject;
                }
                final String propName = findPropertyName();
                fIndex++; // skip the ':'
                final JsonPartParser propValueParser = getNextParser();
                final JsonEntity propValue = propValueParser.parse();
                fJsonObject.addJsonProperty(propName, propValue);
                moreChars = advanceToNonWhitespaceChar();
                // A comma here is optional: without one, the next name is read directly. If the
                // input runs out, moreChars becomes false and the loop ends in the exception.
                if(getCurrentChar(false) == ',')
                {
                    fIndex++;
                    moreChars = advanceToNonWhitespaceChar();
                }
            }
            throw new IllegalStateException("Invalid JSON Object String");
        }

        private String findPropertyName()
        {
            // The name is everything from the cursor to the next ':', so a ':' inside a quoted
            // name ends it early. The cursor is left on the ':'.
            String propString =  advanceToCharAndCapture(':', false).trim();
            // Quotes are removed by dropping the first and last characters, and any escapes in the
            // name stay as written.
            if(propString.charAt(0) == '\"' || propString.charAt(0) == '\'')
            {
                propString = propString.substring(1, propString.length() - 1);
            }
            return propString;
        }
    }

    private class JsonArrayParser implements JsonPartParser
    {
        private final JsonArray fJsonArray = new JsonArray();

        public JsonArray parse()
        {
            fIndex++;   //skip starting '['
            if(advanceToNonWhitespaceChar() && getCurrentChar(false) == ']')
            {
                fIndex++;   //empty array
                return fJsonArray;
            }
            // After each value the cursor moves past whitespace and consumes one separator. A ']'
            // leaves the cursor just past the array, and anything other than ',' throws.
            while(fIndex < fJsonString.length())
            {
                final JsonPartParser parser = getNextParser();
                fJsonArray.addEntity(parser.parse());
                advanceToNonWhitespaceChar();
                final char afterEntity = getCurrentChar(true);
                if(afterEntity == ']')
                {
                    return fJsonArray;
                }
                else if(afterEntity != ',')
                {
                    throw new IllegalStateException("Invalid JSON Array String");
                }
            }
            throw new IllegalStateException("Unclosed JSON Array");
        }
    }

    private class JsonStringParser implements JsonPartParser
    {
        public JsonString parse()
        {
            // The opening quote is consumed and used as the terminator, so 'x' and "x" both work,
            // and the other kind of quote may appear unescaped inside.
            final char firstChar = getCurrentChar(true);
            return readString(firstChar);
        }

        private JsonString readString(final char firstChar)
        {
            final StringBuilder sb = new StringBuilder();
            boolean backslash = false;
            while(fIndex < fJsonString.length())
            {
                final char nextChar = getCurrentChar(true);
                if(nextChar == firstChar && !backslash)
                {
                    // The raw text, escapes included, is unescaped first, and JsonString then
                    // escapes it again into its own quoted form.
                    final String unescaped = JsonStringUtils.unescapeJsonString(sb.toString());
                    return new JsonString(unescaped);
                }
                // A backslash escapes the next character only when it is not itself escaped. In
                // a\"b the quote is not a terminator, but in a\\ the second backslash clears the
                // flag, so a following quote closes the string.
                backslash = nextChar == '\\' && !backslash; //existing slash escapes this char
                sb.append(nextChar);
            }
            throw new IllegalStateException("Unterminated JSON String");
        }
    }

    private class JsonPrimitiveParser implements JsonPartParser
    {
        public JsonEntity parse()
        {
            // Lowercasing means TRUE or False also match. The whole rest of the input is copied
            // for each primitive.
            final String substring = fJsonString.substring(fIndex).toLowerCase(Locale.ENGLISH);

            if(substring.startsWith("true"))
            {
                fIndex += "true".length();
                return new JsonPrimitive(true);
            }
            else if(substring.startsWith("false"))
            {
                fIndex += "false".length();
                return new JsonPrimitive(false);
            }
            else
            {
                // Only a leading run of digits is read: for 42, the value is 42 and the cursor
                // moves two places. A leading '-' finds no match and throws. A run too large for
                // an int makes Integer.parseInt throw NumberFormatException.
                final Pattern digitPattern = Pattern.compile("^\\d+");
                final Matcher m = digitPattern.matcher(substring);
                if(m.find())
                {
                    String intString = m.group();
                    fIndex += m.group().length();
                    return new JsonPrimitive(Integer.parseInt(intString));
                }
                throw new IllegalStateException("Unsupported JSON primitive");
            }
        }
    }

    /**
     *
     * @param increment to get the character without incrementing the parser index, set {@code false}.
     *                  Set {@code true} when the caller is finished with the character so parsing may continue.
     * @return the current character; with increment set, the parser index is advanced past it afterwards.
     */
    private char getCurrentChar(final boolean increment)
    {
        return increment ? fJsonString.charAt(fIndex++) : fJsonString.charAt(fIndex);
    }

    private boolean advanceToNonWhitespaceChar()
    {
        while(fIndex < fJsonString.length() && Character.isWhitespace(fJsonString.charAt(fIndex)))
        {
            fIndex++;
        }
        // Tells the caller whether any characters remain after the whitespace.
        return fIndex < fJsonString.length();
    }

    /**
     *
     * @param toFind character to search for
     * @param include include the toFind character in the captured string
     * @return the string that is captured while advancing to the toFind character, null if no char found
     */
    private String advanceToCharAndCapture(final char toFind, final boolean include)
    {
        // The search starts at the cursor. The captured text stops before toFind unless include is
        // set, and the cursor is left on toFind itself, not past it.
        final int strEnd = fJsonString.indexOf(toFind, fIndex);
        if(strEnd > 0)
        {
            final String found = fJsonString.substring(fIndex, include ? strEnd + 1 : strEnd);
            fIndex = strEnd;
            return found;
        }
        return null;
    }

}
