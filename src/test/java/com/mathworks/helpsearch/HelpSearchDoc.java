/*
 * Supplies the Graphics sample doc set to the search tests. copy places it in a folder, and
 * indexed runs the doc indexer's command line on that copy, with the copy as both doc root and
 * help location. config wraps a folder in a help browser config fixed to English.
 */
package com.mathworks.helpsearch;

import com.mathworks.help.helpui.DocFixture;
import com.mathworks.help.helpui.HelpBrowserDocConfig;
import com.mathworks.help.helpui.search.index.DocCenterProductIndexer;

import java.io.File;
import java.util.Locale;

/**
 * The help search doc set of the tests (one product, Graphics, at the doc root), copied to a
 * folder and indexed by the doc indexer when asked.
 */
public final class HelpSearchDoc {
    private HelpSearchDoc() {
    }

    public static File copy(File target) throws Exception {
        return DocFixture.copyDoc("/com/mathworks/helpsearch/doc", target);
    }

    /** The copy with the index that the doc indexer writes into it, "helpsearch". */
    public static File indexed(File target) throws Exception {
        final File docDir = copy(target);
        DocCenterProductIndexer.main(new String[] {"docroot=" + docDir, "helploc=" + docDir});
        return docDir;
    }

    public static HelpBrowserDocConfig config(File docDir) {
        return new HelpBrowserDocConfig(docDir, () -> Locale.ENGLISH);
    }
}
