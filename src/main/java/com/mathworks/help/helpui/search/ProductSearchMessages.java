/*
 * Turns search outcomes (query parse errors, no results, a missing index, general failures) into
 * localized text by looking up HelpBrowserUtils resource keys. Messages that take arguments are
 * filled in with MessageFormat. The class holds no state, so each call does its own lookup.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.json.search.SearchMessages;
import com.mathworks.search.SearchStringParseException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

public class ProductSearchMessages implements SearchMessages
{
    @Override
    public String getParseErrorMessage(SearchStringParseException.Type exceptionType, String searchString)
    {
        String key = getParseErrorMessageKey(exceptionType);
        final String result = getMessage("helpbrowser.error.search." + key);
        return result;
    }


    private static String getParseErrorMessageKey(SearchStringParseException.Type exceptionType)
    {
        String key;
        // Suffixes do not always follow the constant names: EMPTY_SEARCH_STRING gives "string".
        // Any type without a case gives "general", which is the same key getGeneralErrorMessage
        // uses.
        switch (exceptionType) {
            case MISMATCHED_QUOTES:
                key = "mismatched_quotes";
                break;
            case NO_SEARCHABLE_WORDS:
                key = "no_searchable_words";
                break;
            case TOO_FEW_NONWILDCARD_CHARS:
                key = "too_few_nonwildcard";
                break;
            case TOO_FEW_CHARS:
                key = "too_few_chars";
                break;
            case STARTS_WITH_WILDCARD:
                key = "wildcard_start";
                break;
            case WILDCARD_IN_EXACT_PHRASE:
                key = "wildcard_exact_phrase";
                break;
            case EMPTY_SEARCH_STRING:
                key = "string";
                break;
            default:
                key = "general";
                break;
        }
        return key;
    }

    @Override
    public String getNoResultsSuggestionsHeader()
    {
        return getMessage("helpbrowser.search.noresults.suggestions");
    }

    @Override
    public Collection<String> getNoResultsSuggestions()
    {
        String sugg1 = getMessage("helpbrowser.search.noresults.spelling");
        String sugg2 = getMessage("helpbrowser.search.noresults.differentkeywords");
        String sugg3 = getMessage("helpbrowser.search.noresults.generalkeywords");
        String sugg4 = getMessage("helpbrowser.search.noresults.fewerkeywords");
        // The four suggestions keep this fixed order. Arrays.asList returns a fixed-size list, so
        // callers cannot add to it or remove from it.
        Collection<String> result = Arrays.asList(new String [] {sugg1, sugg2, sugg3, sugg4});
        return result;
    }

    @Override
    public String getMissingIndexMessage()
    {
        return getMessage("helpbrowser.error.index.index_not_found");
    }

    @Override
    public String getGeneralErrorMessage()
    {
        return getMessage("helpbrowser.error.search.general");
    }

    @Override
    public String getNoResultsMessage(String searchString)
    {
        String s = getMessage("helpbrowser.search.noresults");
        // The search text is passed as an argument for {0}, so braces or quotes in what the user
        // typed are not read as format syntax.
        String f = MessageFormat.format(s, searchString);
        return f;
    }

    @Override
    public String getMessage(String key)
    {
        return HelpBrowserUtils.getString(key);
    }

    @Override
    public String getMessage(String key, Object... args)
    {
        // The pattern comes from the same resource lookup, and the arguments fill its placeholders
        // in order.
        String pat = getMessage(key);
        String str = MessageFormat.format(pat, args);
        return str;
    }
}
