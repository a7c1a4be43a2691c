/*
 * Stand-in for the host's Swing widget library: a list whose items each have a check box; a click
 * or the space bar toggles the check of an item, and the check model tells its listeners.
 */
package com.mathworks.mwswing.checkboxlist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class CheckBoxList extends JList<Object> {
    private final CheckModel checkModel = new CheckModel();

    public CheckBoxList(List<?> items) {
        super(items.toArray());
        setCellRenderer(new CheckRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                final int index = locationToIndex(e.getPoint());
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    toggle(index);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedIndex() >= 0) {
                    toggle(getSelectedIndex());
                }
            }
        });
    }

    public CheckModel getCheckModel() {
        return checkModel;
    }

    public void checkIndex(int index) {
        checkModel.set(index, index, true);
    }

    public void uncheckIndex(int index) {
        checkModel.set(index, index, false);
    }

    public boolean isIndexChecked(int index) {
        return checkModel.checked.get(index);
    }

    public Action getCheckAllAction() {
        return new AbstractAction(UIManager.getString("CheckBoxList.checkAll") != null ? UIManager.getString("CheckBoxList.checkAll") : "Select All") {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkModel.set(0, getModel().getSize() - 1, true);
            }
        };
    }

    public Action getUncheckAllAction() {
        return new AbstractAction(UIManager.getString("CheckBoxList.uncheckAll") != null ? UIManager.getString("CheckBoxList.uncheckAll") : "Clear All") {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkModel.set(0, getModel().getSize() - 1, false);
            }
        };
    }

    private void toggle(int index) {
        checkModel.set(index, index, !isIndexChecked(index));
    }

    /** The checks of the items, with the listeners told of each change. */
    public final class CheckModel {
        private final BitSet checked = new BitSet();
        private final List<ListCheckListener> listeners = new CopyOnWriteArrayList<>();

        public void addListCheckListener(ListCheckListener listener) {
            listeners.add(listener);
        }

        private void set(int first, int last, boolean check) {
            if (last < first) {
                return;
            }
            checked.set(first, last + 1, check);
            repaint();
            final ListCheckEvent event = new ListCheckEvent(CheckBoxList.this);
            for (ListCheckListener listener : listeners) {
                listener.valueChanged(event);
            }
        }
    }

    private final class CheckRenderer extends JCheckBox implements ListCellRenderer<Object> {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setText(String.valueOf(value));
            setSelected(isIndexChecked(index));
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setEnabled(list.isEnabled());
            return this;
        }
    }
}
