/*
 * Drives the toolstrip from outside. The first test opens a ToolstripWindow from the example XML
 * and steps through collapsing, the popup state, quick access, and gallery favorites, which are
 * kept in a temporary preference folder and read back by a reopened window. The other tests check
 * attribute rules and tab selection on a bare DefaultToolstrip. Every Swing call goes through
 * onEdt, find locates components by name, and printedBy captures what tool actions print.
 */
package com.mathworks.toolstrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;

import host.ToolstripWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

public class DefaultToolstripTest {
    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    private static final File EXAMPLE = new File("src/main/resources/com/mathworks/toolstrip/example/toolstrip.xml");

    /** The toolstrip job: built from the example XML, collapsed, popped up, expanded, quick access, gallery favorites. */
    @Test
    public void hostWindowShowsTheToolSetAndKeepsGalleryFavorites() throws Exception {
        // A fresh preference folder, set before any window opens, means no favorites exist at the
        // start, and the file written by the gallery can be read back below.
        final File prefs = Files.createTempDirectory("prefs").toFile();
        System.setProperty("mw.prefdir", prefs.getPath());
        GalleryPopup.setIsTesting(true);
        final ToolstripWindow window = ToolstripWindow.open(EXAMPLE);
        final DefaultToolstrip toolstrip = window.getToolstrip();
        final String description = onEdt(window::describe);
        // describe lists each section with its tool names in order.
        assertTrue(description, description.contains("section file: demo:new demo:open demo:recent demo:save"));
        assertTrue(description, description.contains("section styles: demo:styles"));

        final AbstractButton collapse = onEdt(() -> (AbstractButton) find(window.getFrame(), "toolstrip.header.collapseButton"));
        // The header button toggles the state: this first click collapses the toolstrip and hides
        // the content panel.
        onEdt(() -> { collapse.doClick(); return null; });
        assertSame(Toolstrip.State.COLLAPSED, onEdt(() -> toolstrip.getAttribute(Toolstrip.STATE)));
        assertFalse(onEdt(() -> toolstrip.getContentPanel().isShowing()));

        // In the popup state, the content panel is placed in a JLayeredPane, so it floats over the
        // window instead of joining its layout.
        onEdt(() -> { toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP); return null; });
        assertTrue(onEdt(() -> toolstrip.getContentPanel().getParent() instanceof JLayeredPane));
        // The demo:new action prints "Tool New", and running a tool from the popup returns the
        // toolstrip to COLLAPSED.
        final String printed = printedBy(() -> onEdt(() -> { ((AbstractButton) find(toolstrip.getContentPanel(), "demo:new")).doClick(); return null; }));
        assertEquals("Tool New", printed.trim());
        assertSame("a tool run from the popup closes it", Toolstrip.State.COLLAPSED, onEdt(() -> toolstrip.getAttribute(Toolstrip.STATE)));
        // The same button, clicked while COLLAPSED, expands the toolstrip fully.
        onEdt(() -> { collapse.doClick(); return null; });
        assertSame(Toolstrip.State.EXPANDED, onEdt(() -> toolstrip.getAttribute(Toolstrip.STATE)));

        final JPopupMenu menu = onEdt(() -> {
            final JComponent open = (JComponent) find(window.getFrame(), "demo:open");
            // A synthetic right-button press marked as a popup trigger opens the tool's context
            // menu, and the menu is the first element of the selected path.
            open.dispatchEvent(new MouseEvent(open, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        });
        // The first menu item adds the tool to quick access; the menu is then hidden so it does
        // not stay open during the later steps.
        onEdt(() -> { ((JMenuItem) menu.getComponent(0)).doClick(); menu.setVisible(false); return null; });
        assertTrue(onEdt(window::describe).contains("quick access: QuickAccess:demo:open"));
        assertEquals("Tool Open", printedBy(() -> onEdt(() -> {
            ((AbstractButton) find(window.getQuickAccessToolBar().getComponent(), "QuickAccess:demo:open")).doClick();
            return null;
        })).trim());

        final GalleryView gallery = onEdt(() -> (GalleryView) find(window.getFrame(), "demo:styles"));
        // The more button opens the gallery popup, where each favorite toggle is named "Favorite_"
        // followed by the item id.
        onEdt(() -> { gallery.getMoreButton().doClick(); return null; });
        onEdt(() -> { ((AbstractButton) find(gallery.getPopup().getComponent(), "Favorite_demo:bold")).doClick(); return null; });
        // The favorite is saved to demo_styles.xml in the preference folder; whitespace is
        // collapsed to single spaces so that formatting does not affect the match.
        final String saved = new String(Files.readAllBytes(new File(prefs, "demo_styles.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.replaceAll("\\s+", " ").contains("<tool id=\"favorites\" quick_access_eligible=\"false\" toolset_id=\"demo\" type=\"group\"> <child_tool id=\"bold\""));
        onEdt(() -> { window.getFrame().dispose(); return null; });

        // A second window on the same preference folder must load the saved favorite: bold is a
        // favorite and plain is not.
        final ToolstripWindow again = ToolstripWindow.open(EXAMPLE);
        final GalleryModel model = onEdt(() -> ((GalleryView) find(again.getFrame(), "demo:styles")).getModel());
        assertTrue(onEdt(() -> model.isFavorite(model.getItem("demo:bold"))));
        assertFalse(onEdt(() -> model.isFavorite(model.getItem("demo:plain"))));
        onEdt(() -> { again.getFrame().dispose(); return null; });
    }

    @Test
    public void collapsableAndNoTabsExcludeEachOther() throws Exception {
        onEdt(() -> {
            final DefaultToolstrip toolstrip = new DefaultToolstrip();
            toolstrip.getComponent();
            try {
                // COLLAPSABLE is on by default, so NO_TABS is rejected and stays false.
                toolstrip.setAttribute(Toolstrip.NO_TABS, true);
                fail("NO_TABS while COLLAPSABLE");
            } catch (IllegalArgumentException e) {
                assertFalse(toolstrip.getAttribute(Toolstrip.NO_TABS));
            }
            toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
            // Turning COLLAPSABLE off while the state is COLLAPSED forces the state back to
            // EXPANDED.
            toolstrip.setAttribute(Toolstrip.COLLAPSABLE, false);
            assertSame("a toolstrip that cannot collapse is expanded", Toolstrip.State.EXPANDED, toolstrip.getAttribute(Toolstrip.STATE));
            toolstrip.setAttribute(Toolstrip.NO_TABS, true);
            try {
                // With NO_TABS on, COLLAPSABLE is rejected in turn and stays false.
                toolstrip.setAttribute(Toolstrip.COLLAPSABLE, true);
                fail("COLLAPSABLE while NO_TABS");
            } catch (IllegalArgumentException e) {
                assertFalse(toolstrip.getAttribute(Toolstrip.COLLAPSABLE));
            }
            return null;
        });
    }

    @Test
    public void removingTheSelectedTabSelectsItsLeftNeighbour() throws Exception {
        onEdt(() -> {
            final DefaultToolstrip toolstrip = new DefaultToolstrip();
            toolstrip.getComponent();
            for (String name : new String[] {"a", "b", "c"}) {
                toolstrip.getModel().add(new DefaultToolstripTab(name, name.toUpperCase()));
            }
            // An unknown name returns false and leaves the selection unchanged.
            assertFalse(toolstrip.setCurrentTab("missing"));
            assertTrue(toolstrip.setCurrentTab("c"));
            // Removing the selected tab c selects b, its left neighbour.
            toolstrip.getModel().remove(toolstrip.getModel().get("c"));
            assertEquals("b", toolstrip.getCurrentTab());
            toolstrip.setCurrentTab("a");
            // Traced: with a and b left and a selected, a has no left neighbour, so removing it
            // leaves b selected.
            toolstrip.getModel().remove(toolstrip.getModel().get("a"));
            assertEquals("b", toolstrip.getCurrentTab());
            try {
                // The one-argument constructor gives the tab no title, and adding it must throw a
                // NullPointerException that carries a message.
                toolstrip.getModel().add(new DefaultToolstripTab("untitled"));
                fail("a tab without a title");
            } catch (NullPointerException e) {
                assertNotNull(e.getMessage());
            }
            return null;
        });
    }

    /**
     * Searches depth-first in child order and returns the first descendant with that name, or
     * null; the name of the starting container itself is never checked.
     */
    private static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                final Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Catching inside the task lets a checked exception from the task reach the caller as itself,
     * rather than wrapped by invokeAndWait. It must not be called from the event thread, where
     * EventQueue.invokeAndWait throws an Error.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        final T value = (T) result[0];
        return value;
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so printedBy can wrap onEdt calls.
     */
    private interface Action {
        void run() throws Exception;
    }

    private static String printedBy(Action action) throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Auto-flush is on so every println reaches the buffer, and the original System.out is
        // restored in finally even if the action fails.
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        // The bytes are decoded with the platform default charset.
        return bytes.toString();
    }
}
