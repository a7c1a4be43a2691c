/*
 * Stand-in for the host's search field widget (com.mathworks.widgets), which the gallery popup
 * reaches by reflection: a text field showing a prompt while empty that tells its listeners of each
 * edit, of Enter, and of being cleared.
 */
package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchTextField {
    public interface Listener {
        void search(String searchText);

        void searchTextChanged(String newText);

        void searchCleared();
    }

    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
    private final JTextField fField;

    public SearchTextField(final String prompt) {
        fField = new JTextField() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getText().isEmpty()) {
                    g.setColor(Color.GRAY);
                    g.drawString(prompt, getInsets().left + 2, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 1);
                }
            }
        };
        fField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
        fField.addActionListener(e -> {
            for (Listener listener : fListeners) {
                listener.search(fField.getText());
            }
        });
    }

    private void changed() {
        final String text = fField.getText();
        for (Listener listener : fListeners) {
            if (text.isEmpty()) {
                listener.searchCleared();
            } else {
                listener.searchTextChanged(text);
            }
        }
    }

    public JComponent getComponent() {
        return fField;
    }

    /** Escape moves the focus on from the field. */
    public void enableFocusRelinquishing() {
        fField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    fField.transferFocus();
                }
            }
        });
    }

    public void addSearchTextFieldListener(Listener listener) {
        fListeners.add(listener);
    }

    public void removeSearchTextFieldListener(Listener listener) {
        fListeners.remove(listener);
    }
}
