/*
 * Stand-in for the desktop program's main window (the host): it builds its toolstrip from a tool set
 * XML file with the project's factory, adds the quick access bar and the context menu, and shows it.
 * ToolAction stands in for the desktop's commands: it prints the tool it runs.
 */
package host;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.ToolstripContextMenu;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class ToolstripWindow {
    private final DefaultToolstrip fToolstrip = new DefaultToolstrip();
    private final TSRegistry fRegistry = new TSRegistry();
    private final QuickAccessToolBar fQuickAccess;
    private final JFrame fFrame;

    /**
     * Opens the window for the file, prints what it shows, and keeps it open for the given seconds
     * (then exits) or, for a negative number, until it is closed.
     */
    public static void show(File file, int seconds) throws Exception {
        final ToolstripWindow window = open(file);
        EventQueue.invokeAndWait(() -> System.out.print(window.describe()));
        if (seconds >= 0) {
            Thread.sleep(1000L * seconds);
            EventQueue.invokeAndWait(window.fFrame::dispose);
            System.exit(0);
        }
    }

    /** Builds and shows the window on the event thread. */
    public static ToolstripWindow open(File file) throws Exception {
        final ToolstripWindow[] window = new ToolstripWindow[1];
        final Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                window[0] = new ToolstripWindow(file);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return window[0];
    }

    private ToolstripWindow(File file) throws Exception {
        final SimpleElement root;
        try (InputStream in = new FileInputStream(file)) {
            root = SimpleDOMUtils.read(in);
        }
        final List<TSToolSet> toolSets = new ArrayList<TSToolSet>();
        for (SimpleElement element : root.getChildrenByTagName("toolset")) {
            final TSToolSet toolSet = new TSToolSet(new TSToolSetContents(element, file.getAbsoluteFile().getParent()));
            for (TSToolSet other : toolSets) {
                TSToolSetContents.resolveDependencies(other.getContents(), toolSet.getContents());
            }
            toolSet.init();
            fRegistry.addToolSet(toolSet);
            toolSets.add(toolSet);
        }
        for (SimpleElement element : root.getChildrenByTagName("tab")) {
            fToolstrip.getModel().add(TSFactory.createTab(new TSTabConfiguration(element), false, null, fRegistry,
                    toolSets.toArray(new TSToolSet[0])));
        }
        if (fToolstrip.getModel().size() > 0) {
            fToolstrip.setCurrentTab(fToolstrip.getModel().get(0).getName());
        }
        fQuickAccess = new QuickAccessToolBar(fToolstrip, fRegistry, new QuickAccessConfiguration());
        fToolstrip.addTabNeighbor(fQuickAccess.getComponent(), SwingConstants.RIGHT);
        ToolstripContextMenu.install(fToolstrip);
        fFrame = new JFrame(file.getName());
        fFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        fFrame.add(fToolstrip.getComponent(), BorderLayout.NORTH);
        fFrame.add(new JPanel(), BorderLayout.CENTER);
        fFrame.setSize(1000, 320);
        fFrame.setVisible(true);
        fFrame.validate();
    }

    public DefaultToolstrip getToolstrip() {
        return fToolstrip;
    }

    public QuickAccessToolBar getQuickAccessToolBar() {
        return fQuickAccess;
    }

    public JFrame getFrame() {
        return fFrame;
    }

    /** The tabs, their sections and the tools shown in each, and the quick access bar's tools. */
    public String describe() {
        final StringBuilder text = new StringBuilder();
        for (ToolstripTab tab : fToolstrip.getModel()) {
            text.append("tab ").append(tab.getName()).append(" \"").append(tab.getAttribute(ToolstripTab.TITLE)).append('"')
                .append(tab.getName().equals(fToolstrip.getCurrentTab()) ? " selected" : "").append('\n');
            final Container content = tab.getComponent();
            for (int i = 0; i < tab.getModel().size(); i++) {
                text.append("  section ").append(tab.getModel().get(i).getName()).append(':');
                appendTools(text, (Container) content.getComponent(i));
                text.append('\n');
            }
        }
        text.append("state ").append(fToolstrip.getAttribute(DefaultToolstrip.STATE)).append("\nquick access:");
        appendTools(text, fQuickAccess.getComponent());
        return text.append('\n').toString();
    }

    private static void appendTools(StringBuilder text, Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JComponent && ((JComponent) child).getClientProperty(TSFactory.TOOL_COMPONENT_PROPERTY_KEY) != null) {
                text.append(' ').append(child.getName());
            } else if (child instanceof Container) {
                appendTools(text, (Container) child);
            }
        }
    }

    /**
     * A desktop command that prints the tool it runs.
     */
    public static class ToolAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            System.out.println("Tool " + MJUtilities.exciseMnemonic((String) getValue(NAME)));
        }
    }
}
