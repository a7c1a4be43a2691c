/*
 * Asks the suggestion handler for the prefix plo on a doc copy with the small fixture index. It
 * checks that the returned script calls displaySuggestions with the completed word and the page's
 * file URL.
 */
package com.mathworks.help.helpui.suggestions;

import static org.junit.Assert.assertTrue;

import com.mathworks.help.helpui.DocFixture;
import com.mathworks.help.helpui.HelpBrowserDocConfig;
import com.mathworks.html.HtmlPanel;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The suggestions the help browser's search field asks for while the user types.
 */
public class DocSuggestionProtocolHandlerTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Test(timeout = 30000)
    public void suggestsPagesAndWordsOfTheIndex() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        DocFixture.writeIndex(docDir);
        final DocSuggestionProtocolHandler handler = new DocSuggestionProtocolHandler(new HtmlPanel(),
            new HelpBrowserDocConfig(docDir, () -> Locale.ENGLISH));
        final String script = handler.getRequest("plo").getJavaScriptCallback();
        assertTrue(script, script.startsWith("suggestionsObj.displaySuggestions({"));
        assertTrue(script, script.contains("\"fullword\":\"plot\""));
        assertTrue(script, script.contains("\"path\":\"" + new File(docDir, "plotting/ref/plot.html").toURI().toString().replace("file:/", "file:///")));
    }
}
