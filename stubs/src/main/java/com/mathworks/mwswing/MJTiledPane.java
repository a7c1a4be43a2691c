/*
 * Stand-in for the host's Swing widget library: a pane of tiles on a grid (columns by rows), each
 * tile holding at most one component. The grid size and its state (saved as a Tiles element) are
 * kept; the grid listeners hear of size changes. Tiles are not split or merged by the user here:
 * the split actions are disabled.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MJTiledPane extends JComponent {
    public interface GridListener {
        void gridSizeChanged(MJTiledPane tiledPane, Dimension oldSize, Dimension newSize);

        void tilesMerged(MJTiledPane tiledPane, int tileIndex, int mergedTileIndex);

        void tileSplit(MJTiledPane tiledPane, int tileIndex, int newTileIndex);
    }

    /** What lies at a point of the pane: the index of the tile there, or -1. */
    public static final class ElementData {
        private int tile = -1;
    }

    protected final ElementData fElementData = new ElementData();
    protected final PopupMenuListener fPopupListener = new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            fElementData.tile = -1;
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            fElementData.tile = -1;
        }
    };

    private final Dimension gridSize = new Dimension(1, 1);
    private final List<Component> tiles = new ArrayList<>();
    private final List<GridListener> gridListeners = new CopyOnWriteArrayList<>();
    private final int gap;
    private final Action splitNorthSouth = disabledAction("Split North/South");
    private final Action splitEastWest = disabledAction("Split East/West");

    public MJTiledPane(Dimension gridSize, int flags, int gap, int minimum) {
        this.gap = gap;
        setLayout(new TileLayout());
        setGridSize(gridSize);
    }

    public void addGridListener(GridListener listener) {
        gridListeners.add(listener);
    }

    public Dimension getGridSize() {
        return new Dimension(gridSize);
    }

    /** Resizes the grid; components of tiles past the new count are removed. */
    public void setGridSize(Dimension size) {
        final Dimension old = new Dimension(gridSize);
        final int count = size.width * size.height;
        for (int i = tiles.size() - 1; i >= count; i--) {
            remove(i);
            tiles.remove(i);
        }
        while (tiles.size() < count) {
            tiles.add(null);
        }
        gridSize.setSize(size);
        relayout();
        for (GridListener listener : gridListeners) {
            listener.gridSizeChanged(this, old, new Dimension(gridSize));
        }
    }

    public int getTileCount() {
        return tiles.size();
    }

    public boolean isTileEmpty(int tile) {
        return tiles.get(tile) == null;
    }

    public Component getComponentInTile(int tile) {
        return tile < tiles.size() ? tiles.get(tile) : null;
    }

    /** Puts the component in the tile (an index of the grid, not of the children). */
    @Override
    public Component add(Component component, int tile) {
        if (tile < 0 || tile >= tiles.size()) {
            throw new IllegalArgumentException("No tile " + tile);
        }
        if (tiles.get(tile) != null) {
            remove(tile);
        }
        tiles.set(tile, component);
        super.add(component, null, -1);
        relayout();
        return component;
    }

    /** Empties the tile. */
    @Override
    public void remove(int tile) {
        final Component component = tile < tiles.size() ? tiles.get(tile) : null;
        if (component != null) {
            tiles.set(tile, null);
            removeChild(component);
            relayout();
        }
    }

    @Override
    public void remove(Component component) {
        final int tile = tiles.indexOf(component);
        if (tile >= 0) {
            remove(tile);
        } else {
            removeChild(component);
        }
    }

    /** Removes the child by its place among the children (remove(int) means a tile here). */
    private void removeChild(Component component) {
        final int child = java.util.Arrays.asList(getComponents()).indexOf(component);
        if (child >= 0) {
            super.remove(child);
        }
    }

    @Override
    public void removeAll() {
        for (int i = 0; i < tiles.size(); i++) {
            tiles.set(i, null);
        }
        super.removeAll();
    }

    /** Records in data which tile lies at the point. */
    public void getElementAt(Point point, int flags, ElementData data) {
        data.tile = -1;
        for (int i = 0; i < tiles.size(); i++) {
            final Component component = tiles.get(i);
            if (component != null && component.getBounds().contains(point)) {
                data.tile = i;
            }
        }
    }

    public Action getSplitNorthSouthAction() {
        return splitNorthSouth;
    }

    public Action getSplitEastWestAction() {
        return splitEastWest;
    }

    /** The state: the grid size. */
    public Object getState() {
        return new Dimension(gridSize);
    }

    public void restoreState(Object state) {
        setGridSize((Dimension) state);
    }

    public static int getTileCountFromState(Object state) {
        final Dimension size = (Dimension) state;
        return size.width * size.height;
    }

    public static Element stateToXML(Object state, Document document) {
        final Dimension size = (Dimension) state;
        final Element element = document.createElement("Tiles");
        element.setAttribute("Columns", Integer.toString(size.width));
        element.setAttribute("Rows", Integer.toString(size.height));
        return element;
    }

    public static Object stateFromXML(SimpleElement element) {
        return new Dimension(Integer.parseInt(element.getAttribute("Columns")), Integer.parseInt(element.getAttribute("Rows")));
    }

    private void relayout() {
        revalidate();
        repaint();
    }

    /** Places each tile's component in its cell of the grid. */
    private final class TileLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component component) {
        }

        @Override
        public void removeLayoutComponent(Component component) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            int width = 0;
            int height = 0;
            for (Component component : tiles) {
                if (component != null) {
                    width = Math.max(width, component.getPreferredSize().width);
                    height = Math.max(height, component.getPreferredSize().height);
                }
            }
            return new Dimension(width * gridSize.width + gap * (gridSize.width - 1),
                    height * gridSize.height + gap * (gridSize.height - 1));
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            final int cellWidth = (parent.getWidth() - gap * (gridSize.width - 1)) / gridSize.width;
            final int cellHeight = (parent.getHeight() - gap * (gridSize.height - 1)) / gridSize.height;
            for (int i = 0; i < tiles.size(); i++) {
                final Component component = tiles.get(i);
                if (component != null) {
                    final int column = i % gridSize.width;
                    final int row = i / gridSize.width;
                    component.setBounds(column * (cellWidth + gap), row * (cellHeight + gap), cellWidth, cellHeight);
                }
            }
        }
    }

    private static Action disabledAction(String name) {
        final Action action = new MJAbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        action.setEnabled(false);
        return action;
    }
}
