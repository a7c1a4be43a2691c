/*
 * Reads a CSH map or topic-map file, together with its localized counterpart when one exists, into
 * an ordered key-to-location map. getCshFileEntries gets the base file and then the localized one
 * from getBundleFiles. It parses each through parseCshFile, using a reader from toBufferedReader,
 * and merges the results in that order.
 */
package com.mathworks.helpsearch.csh;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.index.LocalizedFileLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map and topicmap files have special processing rules. The base file and its
 * localized version are merged together, with entries from the localized file
 * overriding those of the base file.
 * <p/>
 * This class encapsulates these processing rules to provide a means to retrieve the
 * parsed contents of the map or topicmap files.
 */
class CshFileBundle {
    private final File fBaseFile;
    private final LocalizedFileLocator fLocator;

    CshFileBundle(File baseFile, DocLanguage language) {
        this(baseFile, new LocaleFileLocator(language.getLocale()));
    }

    protected CshFileBundle(File baseFile, LocalizedFileLocator locator) {
        fBaseFile = baseFile;
        fLocator = locator;
    }

    protected Map<String, String> getCshFileEntries() throws IOException {
        Map<String, String> allEntries = new LinkedHashMap<String, String>();

        List<File> bundleFiles = getBundleFiles();
        for (File bundleFile : bundleFiles) {
            Map<String, String> entries = parseCshFile(bundleFile);
            // The localized file comes second, so putAll lets its keys replace the base file's
            // values. A replaced key keeps the position it first got in the LinkedHashMap.
            allEntries.putAll(entries);
        }

        return allEntries;
    }

    private List<File> getBundleFiles() {
        File localized = fLocator.findLocalizedFile(fBaseFile);
        // A locator that returns nothing, or returns the base file itself, yields only the base
        // file, so that file is never parsed twice.
        if (localized == null || localized.equals(fBaseFile)) {
            return Arrays.asList(fBaseFile);
        }

        return Arrays.asList(fBaseFile, localized);
    }

    private Map<String, String> parseCshFile(File cshFile) throws IOException {
        BufferedReader reader = toBufferedReader(cshFile);
        try {
            return parseCshFile(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Overridable, so parseCshFile can be fed from a source other than the file system.
     */
    protected BufferedReader toBufferedReader(File file) throws FileNotFoundException {
        return new BufferedReader(new FileReader(file));
    }

    /**
     * Each entry is an id word followed by a location word, and '%' starts a comment that runs to
     * the end of the line. Only space and tab are whitespace. A line break and any character not
     * listed as a word character, such as a double quote, apostrophe or backtick, becomes a
     * single-character token, so an id not directly followed by a word gives no entry. For
     * 'help_btn ref/help.html % note' the result maps 'help_btn' to 'ref/help.html'. A later
     * duplicate id overwrites an earlier one.
     */
    static Map<String, String> parseCshFile(BufferedReader reader) throws IOException {
        if (reader != null) {
            try {
                final StreamTokenizer tokenizer = new StreamTokenizer(reader);
                tokenizer.resetSyntax();
                tokenizer.commentChar('%');

                tokenizer.whitespaceChars(' ', ' ');
                tokenizer.whitespaceChars('\t', '\t');

                tokenizer.wordChars('!', '!');
                tokenizer.wordChars('#', '$');
                tokenizer.wordChars('&', '&');
                tokenizer.wordChars('(', '/');
                tokenizer.wordChars('0', '9');
                tokenizer.wordChars(':', '@');
                tokenizer.wordChars('A', 'Z');
                tokenizer.wordChars('[', '_');
                tokenizer.wordChars('a', 'z');
                tokenizer.wordChars('{', '~');

                tokenizer.eolIsSignificant(false);

                Map<String, String> topicMap = new LinkedHashMap<String, String>();

                while (tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
                    if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                        String id = tokenizer.sval;
                        tokenizer.nextToken();
                        if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                            String location = tokenizer.sval;
                            if (location != null) {
                                topicMap.put(id, location);
                            }
                        }
                    }
                }
                return topicMap;
            } catch (IOException e) {
                System.out.println("Map parse error: " + e);
            }
        }
        return Collections.emptyMap();
    }

    File getBaseFile() {
        return fBaseFile;
    }
}
