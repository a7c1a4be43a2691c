/*
 * Tests reading a tab layout from XML into a TSTabConfiguration and building a ToolstripTab from
 * it with a tool set. It also checks the exact DataFormatException message for each kind of
 * malformed tab XML.
 */
package com.mathworks.toolstrip.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.ButtonOrientation;

import java.util.zip.DataFormatException;

import org.junit.Test;

public class TSTabConfigurationTest {
    @Test
    public void tabsGetTheToolsTheirToolSetsHaveAndLeaveOutTheRest() throws Exception {
        // The tab names tools new, nope and open from tool set x, while the section with id empty
        // names none. Tool set x below defines only new and open, so nope has nothing to be built
        // from.
        final TSTabConfiguration config = new TSTabConfiguration(TSToolSetContentsTest.xml(
                "<tab id='t' label='&amp;Tab'><section id='s' label='S' layout='column' priority='3'>"
                + "<tool id='new' toolset_id='x' orientation='horizontal'/><separator/><tool id='nope' toolset_id='x'/>"
                + "<tool id='open' toolset_id='x' visible='false'/></section><section id='empty'/></tab>"));
        final TSTabConfiguration.Section section = config.getSections().get(0);
        assertEquals(TSTabConfiguration.SectionLayoutType.COLUMN, section.getLayoutType());
        assertEquals(3, section.getPriority());
        // Tools keep document order with separators included, so index 0 is new and index 1 is the
        // separator.
        assertEquals(ButtonOrientation.HORIZONTAL, section.getTools().get(0).getOrientation());
        assertTrue(section.getTools().get(1).isSeparator());

        final TSToolSet toolSet = new TSToolSet(new TSToolSetContents(TSToolSetContentsTest.xml(
                "<toolset id='x' resource_bundle='com.mathworks.toolstrip.example.RES_Example'><tool id='new'><callback type='java_action'>"
                + TSToolSetTest.Named.class.getName() + "</callback></tool><tool id='open'/></toolset>")));
        // createTab leaves out the section with no tools, so of s and empty only s remains in the
        // tab model.
        final ToolstripTab tab = TSFactory.createTab(config, toolSet);
        assertEquals("the empty section is left out", 1, tab.getModel().size());
        // The label &amp;Tab reads as &Tab. The ampersand marks T as the mnemonic and is dropped
        // from the title.
        assertEquals("Tab", tab.getAttribute(ToolstripTab.TITLE));
        assertEquals("T", tab.getAttribute(ToolstripTab.MNEMONIC));
    }

    @Test
    public void mistakesInTheTabXmlAreFormatErrors() throws Exception {
        // Each case pairs malformed XML with the exact message the constructor must throw.
        final String[][] cases = {
            {"<toolset id='x'/>", "Expected tab but found toolset"},
            {"<tab id='t'><section id='s'><tool id='a'/></section></tab>", "Missing required attribute tool:toolset_id"},
            {"<tab id='t'><section id='s' layout='grid'/></tab>", "Invalid attibute section:layout=grid"},
            {"<tab id='t'><section label='S'/></tab>", "Missing required attribute section:id"},
        };
        for (String[] c : cases) {
            try {
                new TSTabConfiguration(TSToolSetContentsTest.xml(c[0]));
                // This is reached only when the constructor accepted the XML instead of throwing.
                fail(c[0]);
            } catch (DataFormatException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
