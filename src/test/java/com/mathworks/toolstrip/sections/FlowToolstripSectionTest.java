/*
 * Tests FlowToolstripSection's layout policy: the series of ever narrower layouts a section steps
 * through as it loses width, ending iconified. Also checks that a section accepts only one
 * gallery.
 */
package com.mathworks.toolstrip.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FlowToolstripSectionTest {
    @Test
    public void layoutsNarrowLowPriorityToolsFirstAndEndIconified() {
        TSLookAndFeel.install();
        final FlowToolstripSection section = new FlowToolstripSection("s", "Section");
        // One TOP button and three LOW ones; the later layouts narrow only the LOW buttons.
        section.add(new TSButton("Top button"), TSPriority.TOP);
        for (String name : new String[] {"One", "Two", "Three"}) {
            section.add(new TSButton(name), TSPriority.LOW);
        }
        final DefaultToolstripTab tab = new DefaultToolstripTab("t", "Tab");
        final List<ToolstripSectionLayout> layouts = new ArrayList<ToolstripSectionLayout>();
        // The policy is read into a list in iteration order, widest first. The assertions then
        // inspect each layout's toString, which shows every tool with its priority and its
        // orientations.
        for (ToolstripSectionLayout layout : section.getLayoutPolicy()) {
            layouts.add(layout);
        }
        // The list is expected to hold four layouts. The second stacks the LOW buttons in a
        // column, the third drops their labels, and the last is iconified.
        assertEquals(layouts.toString(), 4, layouts.size());
        assertTrue("the three LOW buttons share a column", layouts.get(1).toString().contains("Column"));
        assertTrue("then the column loses its labels; the TOP button keeps its",
                layouts.get(2).toString().contains("-> [VERTICAL, HORIZONTAL, NO_LABEL]")
                && layouts.get(2).toString().contains("Top button\",[HORIZONTAL],TOP] -> [VERTICAL, HORIZONTAL]\n"));
        assertTrue(layouts.get(3) instanceof IconifiedSectionLayout);
        // Only layouts 1 and 2 are compared with the one before them; the iconified layout at 3 is
        // not measured.
        for (int i = 1; i < 3; i++) {
            assertTrue("each step is narrower", layouts.get(i).getPreferredWidth(tab, 0, 73) < layouts.get(i - 1).getPreferredWidth(tab, 0, 73));
        }
    }

    @Test
    public void aSectionHoldsOneGallery() {
        TSLookAndFeel.install();
        final FlowToolstripSection section = new FlowToolstripSection("s", "Section");
        section.add(new GalleryView(new DefaultGalleryModel(), new GalleryOptions()));
        try {
            section.add(new GalleryView(new DefaultGalleryModel(), new GalleryOptions()));
            fail("a second gallery");
        } catch (IllegalArgumentException e) {
            // The rejected gallery is not added, so the section still holds one component.
            assertEquals(1, section.getComponents().size());
        }
    }
}
