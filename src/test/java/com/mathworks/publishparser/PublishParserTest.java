/*
 * Feeds scripts through the publish parser's three entry points and checks the structure that
 * comes back. convertMToRichScript returns an XML string, which is parsed with the JDK DOM builder
 * and inspected by tag name. getDomFragment and getRichScriptFragment append nodes to a document
 * the test creates itself. A separate preprocessing step is checked on plain strings.
 */
package com.mathworks.publishparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PublishParserTest {

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * A line starting with "%%" and a space opens a titled cell. The "%%%" line must stay ordinary
     * code rather than start a cell. The first cell's description holds bold text, a hyperlink,
     * inline math and a two-item numbered list.
     */
    private static final String SCRIPT = "%% Sine wave\n"
            + "% Plots a *sine* with <http://example.com the site> and $x^2$.\n"
            + "%\n"
            + "% # first\n"
            + "% # second\n"
            + "x = 0:0.1:10;\n"
            + "%%% a comment, not a cell break\n"
            + "%% Plot\n"
            + "plot(x, sin(x))\n";

    @Test
    public void aScriptBecomesARichScriptWithTitleHeadingTextListsAndCode() throws Exception {
        final File file = fFolder.newFile("sine.m");
        Files.write(file.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
        final String xml = PublishParser.convertMToRichScript(file);
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        final NodeList paragraphs = document.getElementsByTagName("w:p");
        final StringBuilder styles = new StringBuilder();
        // Joins each paragraph's style name into one space-separated string, so the order of all
        // block kinds is checked by a single assertion. A paragraph without w:pStyle would fail
        // here with NullPointerException.
        for (int i = 0; i < paragraphs.getLength(); i++) {
            final Element style = (Element) ((Element) paragraphs.item(i)).getElementsByTagName("w:pStyle").item(0);
            styles.append(style.getAttribute("w:val")).append(' ');
        }
        // Expected order: the title, the description text, the two list items, the first code
        // block, the second cell's heading, and its code.
        assertEquals("title text ListParagraph ListParagraph code heading code ", styles.toString());
        // Climbs from w:b through its run properties to the run itself, whose text must be the
        // starred word without its asterisks.
        assertEquals("sine", ((Element) document.getElementsByTagName("w:b").item(0).getParentNode().getParentNode()).getTextContent());
        assertEquals("http://example.com", ((Element) document.getElementsByTagName("w:hyperlink").item(0)).getAttribute("w:docLocation"));
        assertEquals("x^2", document.getElementsByTagName("w:customXml").item(0).getTextContent());
        assertEquals("2", ((Element) document.getElementsByTagName("w:numId").item(0)).getAttribute("w:val"));
        // The "%%%" line is in the same code text as the line before it, so it did not split the
        // cell.
        assertTrue(xml.contains("x = 0:0.1:10;\n%%% a comment, not a cell break"));
    }

    @Test
    public void theCellsOfThePublishingDomAreNumberedAndMarkedForEvaluation() throws Exception {
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        final Element root = document.createElement("mscript");
        document.appendChild(root);
        // Puts an untitled cell, whose two lines are indented by two spaces, before SCRIPT, so the
        // fragment must hold three cells.
        root.appendChild(PublishParser.getDomFragment(document, "%%\n%  pre one\n%  pre two\na = 1;\n" + SCRIPT, 2, 1));
        final NodeList cells = document.getElementsByTagName("cell");
        assertEquals(3, cells.getLength());
        // Only the second cell carries evaluate="true". On the others, getAttribute reports the
        // missing attribute as an empty string.
        assertEquals("", ((Element) cells.item(0)).getAttribute("evaluate"));
        // Each line loses one of its two leading spaces, and the two lines are joined with a
        // newline into one paragraph.
        assertEquals(" pre one\n pre two", ((Element) cells.item(0)).getElementsByTagName("p").item(0).getTextContent());
        assertEquals("true", ((Element) cells.item(1)).getAttribute("evaluate"));
        assertEquals("", ((Element) cells.item(2)).getAttribute("evaluate"));
        assertEquals("Sine wave", ((Element) cells.item(1)).getElementsByTagName("steptitle").item(0).getTextContent());
        assertEquals(2, ((Element) cells.item(1)).getElementsByTagName("p").getLength());
        assertEquals("plot(x, sin(x))", ((Element) cells.item(2)).getElementsByTagName("mcode").item(0).getTextContent());
    }

    @Test
    public void blocksOfTheDescriptionKeepTheirKind() throws Exception {
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        final Element body = document.createElement("w:body");
        // Lone "%" lines separate four blocks: an image reference, an HTML block, a fixed-width
        // block indented two spaces, and display math.
        body.appendChild(PublishParser.getRichScriptFragment(document,
                "%% Blocks\n% <<plot.png>>\n%\n% <html>\n% <b>x</b>\n% </html>\n%\n%  fixed\n%  width\n%\n% $$ e^x $$\n"));
        final String text = body.getTextContent();
        // In the joined text, the comment prefixes, the indents and the math delimiters are gone,
        // while the image and HTML markup are kept verbatim.
        assertEquals("Blocks<<plot.png>><html><b>x</b></html>fixedwidthe^x", text);
    }

    @Test
    public void theCopyrightLineMovesToAFinalCellOfItsOwn() {
        final String moved = PublishParserUtils.preProcessForRichScriptConversion(
                "%% T\r\n% Copyright 2010-2014 Example Vendor Co.\r\nx = 1;\r\n");
        assertEquals("%% T\n\nx = 1;\n\n%% \n% _Copyright 2010-2014 Example Vendor Co._\n", moved);
    }
}
