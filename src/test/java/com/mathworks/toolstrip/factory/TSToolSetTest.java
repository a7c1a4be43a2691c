/*
 * Tests how TSToolSet turns each tool's callback into a Swing Action. A java_action callback names
 * an Action class, a java_method callback names a static method to call, and the init_call runs
 * once on init. The static members here are the targets that the XML names by class.
 */
package com.mathworks.toolstrip.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.junit.Test;

public class TSToolSetTest {
    /**
     * These are static because the tool set reaches init and run by name rather than through an
     * instance. Nothing resets them between tests.
     */
    static int sInitCalls;
    static int sMethodCalls;

    /**
     * The init_call names this method, and the tool set is passed in as the argument.
     */
    public static void init(TSToolSet toolSet) {
        sInitCalls++;
    }

    public static void run() {
        sMethodCalls++;
    }

    /**
     * The java_action callback names this class with $, the binary name of a nested class.
     */
    public static class Named extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
        }
    }

    @Test
    public void actionsAreMadeFromTheToolCodeOnFirstUse() throws Exception {
        final String test = TSToolSetTest.class.getName();
        final TSToolSet toolSet = new TSToolSet(new TSToolSetContents(TSToolSetContentsTest.xml(
                "<toolset id='s' resource_bundle='com.mathworks.toolstrip.example.RES_Example'><init_call>" + test + ".init</init_call>"
                + "<tool id='new'><callback type='java_action'>" + test + "$Named</callback></tool>"
                + "<tool id='open'><callback type='java_method'>" + test + ".run</callback></tool>"
                + "<tool id='save'><callback type='java_action'>no.Such</callback></tool>"
                + "<tool id='save_as'><callback>disp(1)</callback></tool></toolset>")));
        toolSet.init();
        toolSet.init();
        assertEquals("init code runs once", 1, sInitCalls);

        final Action action = toolSet.getAction("new");
        assertNotNull(action);
        assertSame("made once, then kept", action, toolSet.getAction("new"));
        // The name and short description come from the tool set's resource bundle, keyed by tool
        // id, and the & in &New is kept in NAME.
        assertEquals("configured from the tool set's bundle", "&New", action.getValue(Action.NAME));
        assertEquals("Create a new document", action.getValue(Action.SHORT_DESCRIPTION));

        // java_method wraps the static run in an action, so performing it once counts one call; it
        // takes a null event here.
        toolSet.getAction("open").actionPerformed(null);
        assertEquals(1, sMethodCalls);
        assertNull("a class that cannot be found gives no action", toolSet.getAction("save"));
        assertNull("MATLAB code runs in the engine, not here", toolSet.getAction("save_as"));
        assertNull(toolSet.getAction("unknown"));
    }
}
