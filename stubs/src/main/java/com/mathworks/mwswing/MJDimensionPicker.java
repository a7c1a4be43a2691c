/*
 * Stand-in for the host's Swing widget library: a grid of cells for picking a size (columns by
 * rows) with the mouse; the cells up to the pointer are marked, a click picks that size and tells
 * the action listeners. The picker shows in a popup or inside a menu.
 */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class MJDimensionPicker extends JComponent {
    private static final int CELL = 18;

    private final Dimension gridSize;
    private Dimension sizeLimit;
    private final Dimension selectedSize = new Dimension(0, 0);
    private int occupancy;
    private boolean autoGrow;
    private JMenu invokingMenu;
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

    public MJDimensionPicker(Dimension initialSize) {
        gridSize = new Dimension(initialSize);
        sizeLimit = new Dimension(initialSize);
        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                track(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                track(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                track(e);
                pick();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setSizeLimit(Dimension limit) {
        sizeLimit = new Dimension(limit);
        gridSize.width = Math.min(gridSize.width, limit.width);
        gridSize.height = Math.min(gridSize.height, limit.height);
    }

    /** How many cells are in use: the cells past it are drawn lighter. */
    public void setOccupancy(int cells) {
        occupancy = cells;
    }

    public void setAutoGrowEnabled(boolean enabled) {
        autoGrow = enabled;
    }

    public void setInvokingMenu(JMenu menu) {
        invokingMenu = menu;
    }

    public Dimension getSelectedSize() {
        return new Dimension(selectedSize);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void show(Component invoker, int x, int y) {
        final JPopupMenu popup = new JPopupMenu();
        popup.add(this);
        popup.show(invoker, x, y);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(gridSize.width * CELL + 1, gridSize.height * CELL + 1);
    }

    private void track(MouseEvent e) {
        final int columns = Math.max(1, Math.min(sizeLimit.width, e.getX() / CELL + 1));
        final int rows = Math.max(1, Math.min(sizeLimit.height, e.getY() / CELL + 1));
        selectedSize.setSize(columns, rows);
        if (autoGrow && (columns >= gridSize.width || rows >= gridSize.height)) {
            gridSize.width = Math.min(sizeLimit.width, Math.max(gridSize.width, columns + 1));
            gridSize.height = Math.min(sizeLimit.height, Math.max(gridSize.height, rows + 1));
            revalidate();
            final Component popup = SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
            if (popup instanceof JPopupMenu) {
                ((JPopupMenu) popup).pack();
            }
        }
        repaint();
    }

    private void pick() {
        if (selectedSize.width == 0 || selectedSize.height == 0) {
            return;
        }
        final Component popup = SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
        if (invokingMenu != null) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        } else if (popup != null) {
            popup.setVisible(false);
        }
        final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "picked");
        for (ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        for (int row = 0; row < gridSize.height; row++) {
            for (int column = 0; column < gridSize.width; column++) {
                final boolean marked = column < selectedSize.width && row < selectedSize.height;
                final boolean used = row * gridSize.width + column < occupancy;
                g.setColor(marked ? new Color(0x99, 0xbb, 0xee) : used ? Color.WHITE : new Color(0xee, 0xee, 0xee));
                g.fillRect(column * CELL + 1, row * CELL + 1, CELL - 1, CELL - 1);
                g.setColor(Color.GRAY);
                g.drawRect(column * CELL, row * CELL, CELL, CELL);
            }
        }
    }
}
