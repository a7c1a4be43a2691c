package com.mathworks.toolstrip.impl;

import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;
import com.mathworks.toolstrip.plaf.ToolstripTabContentUI;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * Describes a collection of sections in a tab
 */
public class ToolstripTabContentPanel extends JPanel {

    private ToolstripTab fTab;
    private boolean fUIInstalled;

    /**
     * Children mirror the model's sections one to one and in the same order. Every index-based
     * edit below, and getSectionComponent, depends on that.
     */
    public ToolstripTabContentPanel(final ToolstripTab toolstripTab) {
        fTab = toolstripTab;

        // add existing sections from the model to the view
        for(ToolstripSection toolstripSection : toolstripTab.getModel()) {
            add(new ToolstripSectionComponentWrapper(toolstripTab, toolstripSection));
        }


        // listen to changes in the model and update the view
        toolstripTab.getModel().addClientCollectionListener(new ClientCollectionListener<ToolstripSection>() {
            @Override
            public void clientAdded(Added<ToolstripSection> added) {
                // Insert at the model's index to keep the two orders aligned.
                add(new ToolstripSectionComponentWrapper(fTab, added.getClient()), added.getIndex());
                refresh();
            }

            @Override
            public void clientRemoved(Removed<ToolstripSection> removed) {
                // Removes by index only, with no identity check; correct only while panel and
                // model are in sync.
                remove(removed.getIndex());
                refresh();
            }

            @Override
            public void clientMoved(Moved<ToolstripSection> moved) {
                // The component is captured before removal. The destination index is applied to
                // the already shortened child list.
                Component comp = getComponent(moved.getIndex());
                remove(moved.getIndex());
                add(comp, moved.getDstIndex());
                refresh();
            }

            private void refresh() {
                // Revalidate relays out the changed children; repaint clears any area a removed
                // section left behind.
                revalidate();
                repaint();
            }


        });
    }

    /**
     * Get the section component wrapper
     * @param index the index of the section in the tab
     * @return the section component wrapper
     */
    public ToolstripSectionComponentWrapper getSectionComponent(int index) {
        // The index follows model order. This throws if the child at that index is not a wrapper.
        return (ToolstripSectionComponentWrapper)getComponent(index);
    }

    /**
     * Get the parent tab component
     *
     * @return the tab
     */
    public ToolstripTab getTab() {
        return fTab;
    }

    /**
     * Recursively check if the section component at the given index
     * contains an IconifiedSectionButton as one of its components
     * @param section the section component index
     * @return true if the section is iconified and false otherwise
     */
    public boolean isSectionIconified(int section) {
        ToolstripSectionComponentWrapper sectionWrapper = getSectionComponent(section);
        return isSectionIconified(sectionWrapper);
    }

    /**
     * Recursively check if component contains an IconifiedSectionButton
     * @param comp the containing component
     * @return true if the section is iconified and false otherwise
     */
    private static boolean isSectionIconified(Container comp) {
        // Depth-first search that stops at the first IconifiedSectionButton at any depth. An empty
        // container gives false.
        for(Component subComp : comp.getComponents()) {
            if(subComp instanceof IconifiedSectionButton) {
                return true;
            } else if(subComp instanceof Container && isSectionIconified((Container)subComp)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ToolstripTabContentUI getUI() {
        // Casts the protected ui field; this fails if a different delegate was installed.
        return (ToolstripTabContentUI)ui;
    }

    @Override
    public void updateUI() {
        // the UI is installed only once; later calls leave it unchanged
        if(!fUIInstalled) {
            super.updateUI();
            fUIInstalled = true;
        }
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ToolstripTabContentUI";
    }
}
