/*
 * Tests how a tab's content panel shares its width among sections when short of room, iconifying
 * the lowest priority section first. Also tests how LAFUtil.parseMnemonic splits a label into text
 * and mnemonic.
 */
package com.mathworks.toolstrip.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import org.junit.Test;

public class ToolstripTabContentUITest {
    @Test
    public void theLowestPrioritySectionNarrowsFirst() {
        // Installed first so the panel and its sections get the toolstrip UI and sizes.
        TSLookAndFeel.install();
        final DefaultToolstripTab tab = new DefaultToolstripTab("t", "Tab");
        // Two sections, of priority 1 and 2, each with two text fields 30 columns wide.
        for (int priority = 1; priority <= 2; priority++) {
            final FlowToolstripSection section = new FlowToolstripSection("s" + priority, "Section " + priority, priority);
            section.add(new TSTextField("", 30));
            section.add(new TSTextField("", 30));
            tab.getModel().add(section);
        }
        final ToolstripTabContentPanel panel = (ToolstripTabContentPanel) tab.getComponent();
        final int full = panel.getPreferredSize().width;
        // At exactly the preferred width the two sections fill the panel between them, so their
        // widths add up to full.
        panel.setSize(full, 93);
        panel.doLayout();
        final int firstWidth = panel.getSectionComponent(0).getWidth();
        final int secondWidth = panel.getSectionComponent(1).getWidth();
        assertEquals(full, firstWidth + secondWidth);

        // One pixel short is enough to iconify the priority 1 section, while priority 2 keeps its
        // full width.
        panel.setSize(full - 1, 93);
        panel.doLayout();
        assertTrue("priority 1 narrows", panel.getSectionComponent(0).getWidth() < firstWidth);
        assertTrue(panel.isSectionIconified(0));
        assertEquals("priority 2 keeps its layout", secondWidth, panel.getSectionComponent(1).getWidth());
        assertFalse(panel.isSectionIconified(1));

        // At zero width both sections are iconified.
        panel.setSize(0, 93);
        panel.doLayout();
        assertTrue(panel.isSectionIconified(0));
        assertTrue(panel.isSectionIconified(1));
    }

    @Test
    public void mnemonicsAreMarkedByAmpersandOrBrackets() {
        // parseMnemonic returns the text and the mnemonic as two strings. & before a letter, a
        // trailing (&O) and a trailing [PL] all mark the mnemonic, and brackets allow more than
        // one letter.
        assertEquals("Open|O", String.join("|", LAFUtil.parseMnemonic("&Open")));
        assertEquals("Save As|A", String.join("|", LAFUtil.parseMnemonic("Save &As")));
        assertEquals("Open|O", String.join("|", LAFUtil.parseMnemonic("Open(&O)")));
        assertEquals("Plot|PL", String.join("|", LAFUtil.parseMnemonic("Plot[PL]")));
        // An & followed by a space marks nothing, so the text stays whole and the mnemonic is
        // null. Concatenation prints that null as the word null.
        assertEquals("Tom & Jerry|null", LAFUtil.parseMnemonic("Tom & Jerry")[0] + "|" + LAFUtil.parseMnemonic("Tom & Jerry")[1]);
    }
}
