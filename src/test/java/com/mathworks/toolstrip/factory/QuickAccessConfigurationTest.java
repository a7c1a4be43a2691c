/*
 * Checks QuickAccessConfiguration, which keeps an ordered list of tools without duplicates and
 * tells listeners about changes. A plain tool's identity is its tool name and tool set: the same
 * pair under another tab and section counts as already present. A common tool matches whatever its
 * tool set. Listeners hear ADDED, LABEL_VISIBILITY and REMOVED only when something changes. A
 * second test checks that the copy constructor keeps only the tools a predicate accepts.
 */
package com.mathworks.toolstrip.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class QuickAccessConfigurationTest {
    /**
     * Base path for the tools below. The optional third appendTool argument marks a tool as
     * common.
     */
    private static final TSToolPath SECTION = new TSToolPath("tab", "section");

    @Test
    public void toolsAreKeptOnceInOrderAndListenersHearEachChange() {
        final QuickAccessConfiguration config = new QuickAccessConfiguration();
        final List<String> heard = new ArrayList<String>();
        config.addListener(event -> heard.add(event.getType() + " " + event.getTool().getPath().getToolName()));
        final TSToolPath a = SECTION.appendTool("a", "s1");
        config.addTool(a);
        // Inserting at index 0 puts b before a and still fires an ADDED event.
        config.insertTool(0, SECTION.appendTool("b", "s1"));
        // Same tool name and tool set in another place, so the list stays at two and no event is
        // fired.
        config.addTool(new TSToolPath("other", "place").appendTool("a", "s1"));
        assertEquals("the same tool elsewhere is the same tool", 2, config.getTools().size());
        assertEquals("b", config.getTools().get(0).getPath().getToolName());
        // For a plain tool a different tool set makes a different tool.
        assertFalse(config.containsTool(SECTION.appendTool("a", "s2")));
        assertTrue("common tools match whatever their tool set",
                new QuickAccessConfiguration() {{ addTool(SECTION.appendTool("c", "s1", true)); }}.containsTool(SECTION.appendTool("c", "s9", true)));

        // A HashSet lookup uses hashCode and equals, so this passes only if the common and plain
        // paths for the same name and set are equal with matching hash codes.
        assertTrue("a common tool and the same plain tool are one key",
                new HashSet<TSToolPath>(Collections.singleton(SECTION.appendTool("c", "s1", true))).contains(SECTION.appendTool("c", "s1")));

        config.setLabelVisible(a, true);
        assertTrue("a common tool and the same plain tool are one key",
                new HashSet<TSToolPath>(Collections.singleton(SECTION.appendTool("c", "s1", true))).contains(SECTION.appendTool("c", "s1")));

        // Setting the label to the value it already has, and removing an already-removed tool,
        // fire nothing, so the log holds one LABEL_VISIBILITY and one REMOVED.
        config.setLabelVisible(a, true);
        assertTrue(config.isLabelVisible(a));
        config.removeTool(a);
        config.removeTool(a);
        assertEquals("[ADDED a, ADDED b, LABEL_VISIBILITY a, REMOVED a]", heard.toString());
    }

    @Test
    public void aFilteredCopyHoldsTheAcceptedTools() {
        final QuickAccessConfiguration config = new QuickAccessConfiguration();
        config.addTool(SECTION.appendTool("a", "s1"));
        config.addTool(SECTION.appendTool("b", "s2"));
        // The predicate accepts only paths whose tool set is s2, so only tool b is copied.
        final QuickAccessConfiguration copy = new QuickAccessConfiguration(config, new Predicate<TSToolPath>() {
            public boolean accept(TSToolPath path) {
                return path.getToolSetName().equals("s2");
            }
        });
        assertEquals(1, copy.getTools().size());
        assertEquals("b", copy.getTools().get(0).getPath().getToolName());
    }
}
