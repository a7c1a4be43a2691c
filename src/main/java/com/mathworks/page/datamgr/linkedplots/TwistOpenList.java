/*
 * Shows legend entries in a vertical box beside a twist button: only the first entry when closed,
 * all of them when open. setLegendItems and setOpen both go through update. update rebuilds the
 * box from fEntries and fOpen alone, so the rows shown always match those two fields.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;

/**
 * A list of legend entries that shows its first entry and, when twisted open with its arrow, all
 * of them.
 */
public class TwistOpenList extends MJPanel {
    private final MJPanel fItems = new MJPanel();
    private final MJButton fTwist = new MJButton();
    private LegendEntry[] fEntries = new LegendEntry[0];
    private boolean fOpen = false;

    public TwistOpenList() {
        super(new BorderLayout());
        setOpaque(false);
        fItems.setOpaque(false);
        fItems.setLayout(new BoxLayout(fItems, BoxLayout.PAGE_AXIS));
        fTwist.setName("TwistOpenList:twist");
        fTwist.setBorderPainted(false);
        fTwist.setContentAreaFilled(false);
        fTwist.addActionListener(e -> setOpen(!fOpen));
        add(fTwist, BorderLayout.WEST);
        add(fItems, BorderLayout.CENTER);
        update();
    }

    public void setLegendItems(LegendEntry[] entries) {
        // Cloned, so later changes to the caller's array don't alter the list until setLegendItems
        // is called again.
        fEntries = entries.clone();
        update();
    }

    public boolean isOpen() {
        return fOpen;
    }

    public void setOpen(boolean open) {
        fOpen = open;
        update();
    }

    private void update() {
        fItems.removeAll();
        // Example: with 3 entries and fOpen false, only index 0 passes the test; with no entries,
        // nothing is added.
        for (int i = 0; i < fEntries.length && (fOpen || i == 0); i++) {
            fItems.add(fEntries[i]);
        }
        // With one entry or none there is nothing to twist, so the button shows a blank space
        // instead of an arrow and is disabled below.
        fTwist.setText(fEntries.length > 1 ? (fOpen ? "\u25BC" : "\u25B6") : " ");
        fTwist.setEnabled(fEntries.length > 1);
        // Children were removed and added, so the layout must be redone and the panel repainted.
        revalidate();
        repaint();
    }
}
