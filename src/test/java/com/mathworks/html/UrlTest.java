/*
 * Parses strings into the URL kinds the panel uses (file, web and custom protocol) and checks
 * their parts, equality and round trip through toString. Invalid input must throw from parse and
 * give null from parseSilently. Builders made from a URL append paths and add, replace and rewrite
 * parts, and diffTo names the parts in which two URLs differ. ChildUrlRelativizer tells which URLs
 * lie under a root and gives their path below it.
 */
package com.mathworks.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.MalformedURLException;
import java.util.EnumSet;

import org.junit.Test;

/**
 * Reading, building and comparing the URLs the panel and the help browser pass around.
 */
public class UrlTest {

    @Test
    public void parsesEachKindWithItsParts() throws Exception {
        final Url file = Url.parse("file:///doc/a%20b/page.html?qdoc=plot+line&page=2#syntax");
        // The percent-encoded space is decoded in the file, which is compared as an absolute file
        // so the test holds on any platform root.
        assertEquals(new File("/doc/a b/page.html").getAbsoluteFile(), ((FileUrl) file).getFile());
        // A plus in a parameter value decodes to a space.
        assertEquals("plot line", file.getParameterValue("qdoc"));
        assertEquals("syntax", file.getTarget());
        assertEquals(file, Url.parse(file.toString()));
        // A plain path containing .. is normalized and equals the file URL of the same file.
        assertEquals(new FileUrl(new File("/doc/a b/page.html")), Url.parse("/doc/x/../a b/page.html"));

        assertEquals(Url.UrlType.WEB, Url.parse("https://example.com/help/index.html").getType());
        final Url custom = Url.parse("docsuggestion:functions|plot");
        assertEquals("docsuggestion", ((CustomProtocolUrl) custom).getProtocol());
        assertEquals("functions|plot", ((CustomProtocolUrl) custom).getCommand());
    }

    @Test
    public void rejectsWhatIsNoUrl() {
        // Null, empty and blank text are refused, and so is a relative path, which has no root to
        // resolve against.
        for (String notUrl : new String[] {null, "", "  ", "no/such/relative/path.html"}) {
            try {
                Url.parse(notUrl);
                throw new AssertionError("parsed " + notUrl);
            } catch (MalformedURLException e) {
                assertNull(Url.parseSilently(notUrl));
            }
        }
    }

    @Test
    public void buildsFromAnotherUrl() throws Exception {
        final UrlBuilder<FileUrl> builder = new FileUrl(new File("/doc")).toUrlBuilder();
        // The two pieces join with one slash, and the repeated a becomes a second value of that
        // parameter.
        builder.append("/plotting/", "ref/plot.html").addParameter("a", "1").addParameter("b", "2").addParameter("a", "3");
        // setParameter leaves one a with the new value in the first a's place, giving a=x&b=2.
        builder.setParameter("a", "x");
        assertEquals("file:///doc/plotting/ref/plot.html?a=x&b=2", builder.toString());
        // Rewriting only BASE swaps the path and keeps the parameters.
        builder.rewrite(new FileUrl(new File("/doc/plot_ja_JP.html")), EnumSet.of(Url.UrlPart.BASE));
        assertEquals("file:///doc/plot_ja_JP.html?a=x&b=2", builder.toUrl().toString());

        final Url one = Url.parse("file:///doc/p.html?a=1");
        assertEquals(EnumSet.of(Url.UrlPart.PARAMETERS), one.diffTo(Url.parse("file:///doc/p.html?a=2")));
        // A different scheme and path count as BASE, and the query that is now missing counts as
        // PARAMETERS.
        assertEquals(EnumSet.of(Url.UrlPart.BASE, Url.UrlPart.PARAMETERS), one.diffTo(Url.parse("https://doc/p.html")));
    }

    @Test
    public void findsPathsBelowARoot() throws Exception {
        final ChildUrlRelativizer relativizer = new ChildUrlRelativizer(Url.parse("file:///doc/"));
        assertEquals("ref/plot.html", relativizer.getRelativeUrlTo(Url.parse("file:///doc/ref/plot.html?x=1")).getRelativePath());
        // The root itself, written without the trailing slash, gives an empty relative path.
        assertEquals("", relativizer.getRelativeUrlTo(Url.parse("file:///doc")).getRelativePath());
        // docs is not under doc, because a child must continue the root at a path boundary, not
        // merely share a prefix of the name.
        assertFalse(relativizer.isChild(Url.parse("file:///docs/ref/plot.html")));
        // A different scheme is not a child, even with the same path.
        assertFalse(relativizer.isChild(Url.parse("https://doc/ref/plot.html")));
        // A web root without a trailing slash still contains the pages below it.
        assertTrue(new ChildUrlRelativizer(Url.parse("https://h/help")).isChild(Url.parse("https://h/help/x.html")));
    }
}
