/*
 * Stand-in for the host's widgets: the tokenizer of a language's syntax, which splits text into
 * tokens each with the name of the color preference it is shown in.
 */
package com.mathworks.widgets;

public interface Tokenizer {
    TokenInfo[] tokenize(char[] text);

    /** A token: where it starts, how long it is, and its color preference (null: plain text). */
    final class TokenInfo {
        private final int offset;
        private final int length;
        private final String colorPreferenceName;

        public TokenInfo(int offset, int length, String colorPreferenceName) {
            this.offset = offset;
            this.length = length;
            this.colorPreferenceName = colorPreferenceName;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }

        public String getColorPreferenceName() {
            return colorPreferenceName;
        }
    }
}
