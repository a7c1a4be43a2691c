/*
 * Checks the round trip between doc locations and URLs on a freshly copied sample doc set. A doc
 * root builds page, search and landing URLs, the parser resolves a file URL back to its product
 * and relative page, and URLs are classified by type. It also checks the locale navigation rules,
 * which swap a content page for its _ja_JP copy and back. Finally, it checks a web doc root that
 * rewrites its release folder to the supplied release.
 */
package com.mathworks.help.helpui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How doc URLs are built and read back: pages of a product, the search page, the landing page,
 * and web doc roots with release folders.
 */
public class DocUrlParserTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Each call copies a fresh doc set into a new temporary folder and fixes English as the
     * locale.
     */
    private HelpBrowserDocConfig config() throws Exception {
        return new HelpBrowserDocConfig(DocFixture.copyDoc(fFolder.newFolder("doc")), () -> Locale.ENGLISH);
    }

    @Test
    public void buildsAndResolvesProductPages() throws Exception {
        final HelpBrowserDocConfig config = config();
        final DocSetItem plotting = config.getDocumentationSet().getDocSetItemByShortName("plotting");
        final FileUrl page = config.getDocRoot().buildDocSetItemUrl(plotting, "ref/plot.html");
        assertEquals(new File(config.getDocRoot().getDocRootUrl().getFile(), "plotting/ref/plot.html"), page.getFile());
        // A blank relative path builds the product's index page, here plotting/index.html.
        assertEquals(new File(config.getDocRoot().getDocRootUrl().getFile(), "plotting/index.html"),
                     config.getDocRoot().buildDocSetItemUrl(plotting, " ").getFile());

        // The query and the fragment stay out of the relative path: ?x=1#syntax resolves to
        // ref/plot.html with target syntax.
        final DocPage docPage = config.getDocUrlParser().resolve(Url.parse(page + "?x=1#syntax"));
        assertEquals("plotting", docPage.getDocSetItem().getShortName());
        assertEquals("ref/plot.html", docPage.getRelativeUrl().getRelativePath());
        assertEquals("syntax", docPage.getRelativeUrl().getTarget());
        // A file outside the doc root resolves to null, and so does the templates folder at the
        // doc root, reached from plotting/ref by ../../. Neither is a product page.
        assertNull(config.getDocUrlParser().resolve(new FileUrl(fFolder.newFile("elsewhere.html"))));
        assertNull(config.getDocUrlParser().resolve(new FileUrl(new File(page.getFile().getParentFile(), "../../templates/searchresults.html"))));
    }

    @Test
    public void tellsSearchLandingAndContentPagesApart() throws Exception {
        final DocRoot<FileUrl> root = config().getDocRoot();
        final FileUrl search = root.buildSearchPageUrl("plot line");
        assertEquals("plot line", search.getParameterValue("qdoc"));
        assertEquals(DocUrlType.SEARCH, root.getDocUrlType(search));
        // The cast picks the String overload, and a null page builds the global landing page.
        assertEquals(DocUrlType.GLOBAL_LANDING_PAGE, root.getDocUrlType(root.buildGlobalPageUrl((String) null)));
        assertEquals(DocUrlType.CONTENT, root.getDocUrlType(root.buildGlobalPageUrl("plotting/index.html")));
    }

    @Test
    public void japaneseHelpShowsTheJapanesePageWhereThereIsOneButTheUserSeesTheUsualName() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        final File plotJa = new File(docDir, "plotting/ref/plot_ja_JP.html");
        java.nio.file.Files.copy(new File(docDir, "plotting/ref/plot.html").toPath(), plotJa.toPath());
        final HelpBrowserDocConfig config = new HelpBrowserDocConfig(docDir, () -> Locale.JAPAN);
        // These are the rules for file URLs. With the locale Japan they map a content page to its
        // _ja_JP copy when that file exists.
        final DocUrlNavigationRuleHandler rules = new DocUrlNavigationRuleHandler(config.getDocUrlNavigationRules().get(Url.UrlType.FILE));
        final FileUrl plot = new FileUrl(new File(docDir, "plotting/ref/plot.html"));
        assertEquals(plotJa, rules.applyRules(plot.toUrlBuilder(), DocUrlType.CONTENT).getFile());
        // removeRules maps the Japanese copy back to plot.html, the name the user sees.
        assertEquals(plot, rules.removeRules(new FileUrl(plotJa).toUrlBuilder(), DocUrlType.CONTENT));
        final FileUrl english = (FileUrl) Url.parse(plot + "?lang=en");
        // An explicit lang=en parameter keeps the English page.
        assertEquals(english, rules.applyRules(english.toUrlBuilder(), DocUrlType.CONTENT));
        final FileUrl scatter = new FileUrl(new File(docDir, "plotting/ref/scatter.html"));
        // scatter has no Japanese copy, so its URL comes back unchanged.
        assertEquals(scatter, rules.applyRules(scatter.toUrlBuilder(), DocUrlType.CONTENT));
        // Search URLs instead get the locale as a language parameter, ja-JP for Japan.
        assertEquals("ja-JP", rules.applyRules(config.getDocRoot().buildSearchPageUrl("plot").toUrlBuilder(), DocUrlType.SEARCH)
            .getParameterValue("language"));
    }

    @Test
    public void aWebDocRootCountsItsReleaseAndNoReleaseButNotOtherReleases() throws Exception {
        // The root names release R2014a but the supplier gives R2015b, and built URLs use the
        // supplied release.
        final WebDocRoot root = new WebDocRoot(new WebUrl("https://example.com/help/releases/R2014a/"), () -> "R2015b");
        assertEquals("https://example.com/help/releases/R2015b/search.html?qdoc=fft", root.buildSearchPageUrl("fft").toString());
        assertTrue(root.isUnderDocRoot(Url.parse("https://example.com/help/releases/R2015b/signal/fft.html")));
        // A URL with no release folder counts as under the root. One that names R2014a does not,
        // since the root now stands for R2015b.
        assertTrue(root.isUnderDocRoot(Url.parse("https://example.com/help/signal/fft.html")));
        assertFalse(root.isUnderDocRoot(Url.parse("https://example.com/help/releases/R2014a/signal/fft.html")));
        assertFalse(root.isUnderDocRoot(Url.parse("https://example.com/other/fft.html")));
    }
}
