/*
 * Edits a string array property in a five-row text area inside a scroll pane, one element per
 * line. updateUI() writes the value into the area. commitEdit() reads the lines back: it trims
 * each one, drops blank ones, and then sets or unsets the property. The commit runs when focus
 * leaves the area, and a default-value line is added below it only when the property's info has a
 * default string.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

/**
 * View for a property holding a list of strings (a cell array of strings), one string a line.
 * Blank lines are dropped; no lines at all leave the property blank (its default). The edit is
 * committed when the user clicks away.
 */
public class StringVectorView extends ConfigurablePropertyView {

    private final JTextArea fTextArea;

    private static final String NEW_LINE = "\n";

    public StringVectorView(final Property property, final String propertyName) {
        super(property);

        fTextArea = new MJTextArea();
        fTextArea.setName(propertyName);
        fTextArea.setRows(5);
        // Leaving the area commits the text, so an edit is stored without any button.
        fTextArea.addFocusListener(new ClickAwayFocusListener(fTextArea, new Runnable() {
            public void run() {
                StringVectorView.this.commitEdit();
            }
        }));
        fTextArea.setComponentPopupMenu(new GlassPaneTextContextMenu());

        final MJScrollPane scrollPane = new MJScrollPane(fTextArea);
        final Dimension size = new Dimension(DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_MIN_WIDTH,
                                             DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_HEIGHT);
        scrollPane.setMinimumSize(size);
        scrollPane.setPreferredSize(size);

        // The area is filled from the current value before the scroll pane is added.
        updateUI(getProperty().getValue());
        addLine(scrollPane, 8);

        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }

    /** The text area holding the strings, one a line. */
    protected JTextArea getStringVectorTextArea() {
        return fTextArea;
    }

    @Override
    public void updateUI(final Object value) {
        if (value instanceof String[]) {
            // {"a", "b"} shows as "a" and "b" on two lines.
            fTextArea.setText(String.join(NEW_LINE, (String[]) value));
        } else {
            // DefaultValue: the property is blank.
            fTextArea.setText("");
        }
    }

    @Override
    public void commitEdit() {
        final List<String> lines = new ArrayList<String>();
        // "  a \n\n b" yields {"a", "b"}. Trimming also strips a trailing carriage return from
        // each line.
        for (String line : fTextArea.getText().split(NEW_LINE)) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        // When every line is blank, the property is unset rather than set to an empty array, so it
        // goes back to its default.
        if (lines.isEmpty()) {
            getProperty().unsetValue();
        } else {
            getProperty().setValue(lines.toArray(new String[lines.size()]));
        }
    }
}
