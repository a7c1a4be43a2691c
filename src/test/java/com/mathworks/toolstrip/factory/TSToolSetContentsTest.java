/*
 * Tests TSToolSetContents, the parsed form of a tool set's XML: tool types, list styles, gallery
 * options, and how child tools are ordered by priority and by parent_tool placement. It also
 * checks the DataFormatException message for each bad attribute, and that toXML output reads back
 * to an equal tree. The xml helper here also builds the input for the other factory tests.
 */
package com.mathworks.toolstrip.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.popups.ListStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class TSToolSetContentsTest {
    /**
     * Encodes the text as UTF-8 bytes and parses it into a SimpleElement. Any parse failure
     * propagates as the declared Exception.
     */
    static SimpleElement xml(String text) throws Exception {
        return SimpleDOMUtils.read(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    /**
     * Lists a tool's children in order, with | standing for a child that has no name, as a
     * separator does.
     */
    private static List<String> childNames(TSToolSetContents.Tool tool) {
        final List<String> names = new ArrayList<String>();
        for (TSToolSetContents.Tool child : tool.getChildren()) {
            names.add(child.getName() == null ? "|" : child.getName());
        }
        return names;
    }

    @Test
    public void readsToolsChildrenAndPlacementFromXml() throws Exception {
        // Tool c is declared outside menu but puts itself into menu before a through parent_tool.
        // Child b carries priority 5.
        final TSToolSetContents contents = new TSToolSetContents(xml(
                "<toolset id='s'>"
                + "<tool id='menu' type='drop_down' style='text_icon_list'><child_tool id='a'/><separator/><child_tool id='b' priority='5'/></tool>"
                + "<tool id='a'/><tool id='b'/>"
                + "<tool id='c' common='true' quick_access_eligible='false'><parent_tool id='menu' reference_id='a' position='before'/></tool>"
                + "<tool id='g' type='gallery' rows='2' popup_views='[list]'/>"
                + "</toolset>"));
        assertEquals("s", contents.getName());
        final TSToolSetContents.Tool menu = contents.getTool("menu");
        assertEquals(TSToolSetContents.ToolType.DROP_DOWN, menu.getType());
        assertEquals("the old alias of with_icon, text_icon_list", ListStyle.ICON_TEXT, menu.getStyle());
        // Document order is a, separator, b. Priority 5 moves b ahead, c goes in before a, and the
        // separator ends up after them all.
        assertEquals("the higher priority b comes first; c goes before its reference a", "[b, c, a, |]", childNames(menu).toString());
        assertTrue(contents.getTool("c").isCommon());
        assertTrue(!contents.getTool("c").isQuickAccessEligible());
        final GalleryOptions options = contents.getTool("g").getGalleryOptions();
        assertEquals(2, options.getRowCount());
        // popup_views holds a bracketed list of view names, here just list.
        assertEquals(EnumSet.of(GalleryOptions.PopupViewType.LIST), options.getPopupViews());
        assertNull("a button has no gallery options", contents.getTool("a").getGalleryOptions());
    }

    @Test
    public void mistakesInTheXmlAreFormatErrors() throws Exception {
        // Each case pairs XML with the exact message expected. resource_bundle must name a bundle
        // that can be found, and an icon element needs a filename.
        final String[][] cases = {
            {"<toolset id='s'><tool id='a' type='buton'/></toolset>", "Invalid attibute tool:type=buton"},
            {"<toolset id='s'><tool type='button'/></toolset>", "Missing required attribute tool:id"},
            {"<toolset id='s'><tool id='a' common='yes'/></toolset>", "Invalid attibute tool:common=yes"},
            {"<toolset id='s'><tool id='g' type='gallery' rows='two'/></toolset>", "Invalid attibute tool:rows=two"},
            {"<toolset id='s' resource_bundle='no.such.Bundle'/>", "Unable to find resource bundle no.such.Bundle"},
            {"<toolset id='s'><tool id='a'><icon/></tool></toolset>", "Missing required attribute icon:filename"},
        };
        for (String[] c : cases) {
            try {
                new TSToolSetContents(xml(c[0]));
                fail(c[0]);
            } catch (DataFormatException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    @Test
    public void writtenXmlReadsBackTheSameTree() throws Exception {
        // The gallery holds a category with a separator header, which in turn holds x and y. x has
        // keep_popups_open and a java_method callback, so the round trip must keep nested tools,
        // their attributes and callbacks.
        final TSToolSetContents contents = new TSToolSetContents(xml(
                "<toolset id='s'><tool id='g' type='gallery' min_columns='2'><child_tool id='grp'/></tool>"
                + "<tool id='grp' type='category' header='separator'><child_tool id='x'/><child_tool id='y'/></tool>"
                + "<tool id='x' keep_popups_open='true'><callback type='java_method'>a.B.c</callback></tool><tool id='y'/></toolset>"));
        // toXML creates its element within a given DOM Document, so an empty one is made to
        // receive it.
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(contents.toXML(document));
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The document is written as UTF-8 bytes, so it can be parsed again through the same xml
        // helper as the original text.
        com.mathworks.xml.XMLUtils.serializeXML(document, new OutputStreamWriter(bytes, "UTF-8"), "UTF-8");
        final TSToolSetContents read = new TSToolSetContents(xml(bytes.toString("UTF-8")));
        // The written XML is the failure message, so a mismatch shows what toXML produced.
        assertTrue(bytes.toString("UTF-8"), contents.deepEquals(read));
        assertEquals(TSToolSetContents.CodeType.JAVA_METHOD, read.getTool("x").getCodeType());
        assertEquals("a.B.c", read.getTool("x").getCode());
        assertEquals(2, read.getTool("g").getGalleryOptions().getMinColumnCount());
    }
}
