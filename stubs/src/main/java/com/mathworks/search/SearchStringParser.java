/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: makes a search of what a user typed, a compound of its
 * parts, so that the caller may set how the whole joins others. Words are all required;
 * "quoted words" are a phrase; a word ending in * matches words beginning with the rest, and * or ?
 * inside a word match any characters or one; "-word" excludes a word.
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchStringParser {
    private static final Pattern TOKEN = Pattern.compile("([+-]?)(\"[^\"]*\"|[^\\s\"]+)");
    private static final int MIN_NONWILDCARD_CHARS = 2;

    private SearchStringParser() {
    }

    public static CompoundSearchExpression buildExpression(String searchString) throws SearchStringParseException {
        if (searchString == null || searchString.trim().isEmpty()) {
            throw new SearchStringParseException(SearchStringParseException.Type.EMPTY_SEARCH_STRING);
        }
        if (searchString.replaceAll("[^\"]", "").length() % 2 != 0) {
            throw new SearchStringParseException(SearchStringParseException.Type.MISMATCHED_QUOTES);
        }
        final List<SearchExpression> expressions = new ArrayList<SearchExpression>();
        final Matcher token = TOKEN.matcher(searchString);
        while (token.find()) {
            final BooleanSearchOperator operator = token.group(1).equals("-")
                    ? BooleanSearchOperator.MUST_NOT_OCCUR : BooleanSearchOperator.MUST_OCCUR;
            final SearchExpression expression = buildWordExpression(token.group(2), operator);
            if (expression != null) {
                expressions.add(expression);
            }
        }
        if (expressions.isEmpty()) {
            throw new SearchStringParseException(SearchStringParseException.Type.NO_SEARCHABLE_WORDS);
        }
        return new CompoundSearchExpression(expressions);
    }

    /**
     * The search of the string joined to others by the operator, its parts searching the given
     * fields.
     */
    public static SearchExpression buildExpression(String searchString, BooleanSearchOperator operator,
                                                   SearchField... fields) throws SearchStringParseException {
        final CompoundSearchExpression expression = buildExpression(searchString);
        for (SearchField field : fields) {
            expression.addSearchField(field);
        }
        expression.setBooleanOperator(operator);
        return expression;
    }

    /** Null for a token without letters or digits. */
    private static SearchExpression buildWordExpression(String word, BooleanSearchOperator operator)
            throws SearchStringParseException {
        if (word.startsWith("\"")) {
            final String phrase = word.substring(1, word.length() - 1);
            if (phrase.contains("*") || phrase.contains("?")) {
                throw new SearchStringParseException(SearchStringParseException.Type.WILDCARD_IN_EXACT_PHRASE);
            }
            return hasWordChars(phrase) ? new ExactPhraseSearchExpression(phrase.trim(), operator) : null;
        }
        if (!word.contains("*") && !word.contains("?")) {
            return hasWordChars(word) ? new SimpleSearchExpression(word, operator) : null;
        }
        if (word.startsWith("*") || word.startsWith("?")) {
            throw new SearchStringParseException(SearchStringParseException.Type.STARTS_WITH_WILDCARD);
        }
        if (word.replaceAll("[*?]", "").length() < MIN_NONWILDCARD_CHARS) {
            throw new SearchStringParseException(SearchStringParseException.Type.TOO_FEW_NONWILDCARD_CHARS);
        }
        final String stem = word.substring(0, word.length() - 1);
        if (word.endsWith("*") && !stem.contains("*") && !stem.contains("?")) {
            return new PartialWordSearchExpression(stem, operator);
        }
        return new WildcardSearchExpression(word, operator);
    }

    private static boolean hasWordChars(String text) {
        return text.matches("(?s).*[\\p{L}\\p{N}].*");
    }
}
