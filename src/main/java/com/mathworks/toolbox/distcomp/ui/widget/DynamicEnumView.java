package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.VarEnumData;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * View for dialogs in which one of the enum values must be selected and the values of the enum
 * (as considered by MATLAB) must be dynamically evaluated
 */
public class DynamicEnumView extends ConfigurablePropertyView {

    private final MJComboBox fComboBox;
    private Window fWindow;

    // The <code>fValues</code> vector is shared between the <code>DynamicValuesProvider</code>
    // and the <code>DynamicComboBoxModel</code>
    private final Vector<Object> fValues;
    private final DynamicComboBoxModel fComboBoxModel;
    private final PopupMenuListener fPopupMenuListener;
    private final VarEnumData fEnumData;

    private static final String USE_DEFAULT =
            sRes.getString("ConfigurableView.Common.UseDefaultLabel");
    private static final Object[] NO_PARAMS = new Object[0];
    private static final int SINGLE_OUTPUT = 1;
    private static final boolean HIDE_OUTPUT = false;

    /**
     * The combo box's items are "Use default" followed by the contents of fValues. Those contents
     * are fetched from MATLAB each time the popup opens, and a selection is committed as a Double.
     */
    public DynamicEnumView(final Property property, final String propertyName) {
        super(property);

        // The constraint's additional inputs must be a VarEnumData, or this cast throws during
        // construction.
        fEnumData = (VarEnumData) property.getPropertyInfo().getConstraint().getAdditionalInputs();
        fValues = new Vector<Object>();
        fPopupMenuListener = new DynamicPopupMenuListener();
        // The model is built on fValues itself. Clearing and refilling fValues therefore changes
        // what the model lists, without firing model events; postEvaluationCallback calls updateUI
        // so the view picks up the change.
        fComboBoxModel = new DynamicComboBoxModel(fValues);
        fComboBox = createComboBox(fComboBoxModel, propertyName);

        // Selecting the initial value must happen after the model and combo box exist. A stored
        // value missing from the list is appended so it can be shown.
        updateUI(getProperty().getValue());
        addLine(fComboBox, 8);

        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }

        // Runs last because each subtext label takes its maximum width from the combo box's
        // preferred width.
        createSubtext();
    }

    private void createSubtext() {
        Iterator messageKeysIterator = fEnumData.getMessageKeysIterator();
        while (messageKeysIterator.hasNext()) {
            String propertyKey = (String) messageKeysIterator.next();
            createSubtextLine(propertyKey);
        }
    }

    private void createSubtextLine(String propertyKey) {
        // Each key is either "bundle:key", looked up in the named bundle in the resources package,
        // or a bare "key", looked up in RES_ui. Anything with two or more colons, such as "a:b:c",
        // adds no line.
        String[] resourceAndKeys = propertyKey.split(":");
        String resource = "com.mathworks.toolbox.distcomp.ui.resources.RES_ui";
        String key = null;
        if (resourceAndKeys.length == 2) {
            resource = "com.mathworks.toolbox.distcomp.ui.resources." + resourceAndKeys[0];
            key = resourceAndKeys[1];

        } else if (resourceAndKeys.length == 1) {
            key = resourceAndKeys[0];
        } else {
            return;
        }
        ResourceBundle res = ResourceBundle.getBundle(resource);
        // ResourceBundle throws MissingResourceException if either the bundle or the key is
        // absent.
        String subtext = res.getString(key);
        MJMultilineLabel subtextLabel = new MJMultilineLabel(subtext, true);
        subtextLabel.setMaxWidth((int) fComboBox.getPreferredSize().getWidth());
        subtextLabel.setSize(subtextLabel.getPreferredSize());
        subtextLabel.setMinimumSize(subtextLabel.getPreferredSize());
        subtextLabel.setMaximumSize(subtextLabel.getPreferredSize());
        addLine(subtextLabel);
    }

    private MJComboBox createComboBox(final DynamicComboBoxModel model, final String propertyName) {
        final MJComboBox comboBox = new MJComboBox(model);

        // Fix height, allow width to expand
        final int fullHeight = (int) comboBox.getPreferredSize().getHeight();
        comboBox.setMinimumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));
        comboBox.setMaximumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));
        comboBox.setSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));
        comboBox.setPreferredSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));

        // Fires commitEdit on every selection change, including programmatic ones; updateUI
        // detaches it for that reason.
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commitEdit();
            }
        });

        // This same listener instance later removes and re-adds itself by identity. A second
        // instance would start a second, overlapping fetch.
        comboBox.addPopupMenuListener(fPopupMenuListener);

        comboBox.setName(propertyName);

        return comboBox;
    }

    @Override
    public void commitEdit() {
        final Property property = getProperty();
        // "Use default" unsets the property. Every other item is a numeric string such as "4",
        // which becomes 4.0; a non-numeric item makes parseDouble throw.
        if (fComboBox.getSelectedItem().equals(USE_DEFAULT)) {
            property.unsetValue();
        } else {
            property.setValue(Double.parseDouble((String)fComboBox.getSelectedItem()));
        }
    }

    @Override
    public void updateUI(final Object value) {
        // Listeners are detached so that setSelectedItem does not call commitEdit and write back
        // the value being displayed. The finally block restores them even if formatting throws.
        final ActionListener[] actionListeners = fComboBox.getActionListeners();
        for (ActionListener actionListener : actionListeners) {
            fComboBox.removeActionListener(actionListener);
        }

        try {
            if (value instanceof DefaultValue) {
                fComboBox.setSelectedItem(USE_DEFAULT);
            } else {
                assert value instanceof Double : "DynamicEnumView can only handle double values.";
                // Grouping is off, so 4.0 becomes "4" and 1234.0 becomes "1234". This matches the
                // String.valueOf((int) v) strings the provider stores, so getIndexOf can find
                // them.
                final NumberFormat numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setParseIntegerOnly(true);
                numberFormat.setGroupingUsed(false);
                final String numberAsString = numberFormat.format(value);
                final int valueIndex = fComboBoxModel.getIndexOf(numberAsString);
                // The appended value lives in fValues only until the next MATLAB fetch clears the
                // vector.
                if (valueIndex < 0) {
                    fComboBoxModel.addElement(numberAsString);
                }
                fComboBox.setSelectedItem(numberAsString);
            }
        } finally {
            for (ActionListener actionListener : actionListeners) {
                fComboBox.addActionListener(actionListener);
            }
        }
    }

    /**
     * <code>ComboBoxModel</code> that always includes 'Use default' as the first element in the
     * list, followed by a list of values defined in the vector <code>values</code>.
     */
    private static class DynamicComboBoxModel extends DefaultComboBoxModel<Object> {

        private DynamicComboBoxModel(Vector<Object> values) {
            super(values);
        }

        @Override
        public Object getElementAt(int index) {
            // Index 0 is always "Use default", and underlying indices shift up by one. For
            // example, fValues ["2", "4"] shows as ["Use default", "2", "4"] with size 3.
            if (index == 0) {
                return USE_DEFAULT;
            }
            return super.getElementAt(index - 1);
        }

        @Override
        public int getSize() {
            return super.getSize() + 1;
        }

        @Override
        public int getIndexOf(Object valueObject) {
            // Hackery to fix the way 'Use default' is treated
            if (USE_DEFAULT.equals(valueObject)) {
                return 0;
            }
            // "Not found" (negative) passes through unchanged; a found value shifts by one, so
            // fValues position 0 is model index 1.
            final int valueIndex = super.getIndexOf(valueObject);
            return valueIndex < 0 ? valueIndex : valueIndex + 1;
        }
    }

    /**
     * <code>MatlabWorker</code> that will request from MATLAB the list of values an enum can have
     * and update the values vector on the AWT event dispatch thread, so that the elements are
     * displayed by <code>DynamicComboBoxModel</code>. Once the values are updated, this worker
     * will take care of restoring the selected item (or 'Use default' if it is no longer
     * available), and showing the popup menu of the enum
     */
    private class DynamicValuesProvider extends MatlabWorker<Object> {

        private final String fMatlabFunctionName;

        private DynamicValuesProvider(String matlabFunctionName) {
            fMatlabFunctionName = matlabFunctionName;
        }

        @Override
        public Object runOnMatlabThread() throws Exception {
            // Calls the function with no arguments and asks for one output. The result is expected
            // to be a double[].
            return feval(fMatlabFunctionName, NO_PARAMS, SINGLE_OUTPUT, HIDE_OUTPUT);
        }

        @Override
        public void runOnAWTEventDispatchThread(Object result) {
            assert (result instanceof double[]) : "The output of " + fMatlabFunctionName
                    + " should be an array of double values";

            final double[] resultVector = (double[]) result;
            // Captured before fValues is cleared so it can be restored. "Use default" always
            // resolves to index 0 and is kept.
            final Object selectedItem = fComboBoxModel.getSelectedItem();

            // Update the enum values
            fValues.clear();
            for (double value : resultVector) {
                // The cast truncates toward zero, so 3.9 becomes "3" and -1.5 becomes "-1".
                fValues.add(String.valueOf((int) value));
            }

            // Update the selected value
            if (fComboBoxModel.getIndexOf(selectedItem) < 0) {
                // Fall back to 'Use default'
                fComboBox.getModel().setSelectedItem(USE_DEFAULT);
            } else {
                fComboBox.getModel().setSelectedItem(selectedItem);
            }

            postEvaluationCallback();
        }

        @Override
        protected void handleException(Exception exception, boolean evalOnEventDispatchThread) {
            // The callback must run even on failure. It is the only place that re-enables the
            // combo box, re-adds the popup listener and restores the cursor.
            if (evalOnEventDispatchThread) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        postEvaluationCallback();
                    }
                });
            } else {
                postEvaluationCallback();
            }
        }

        private void postEvaluationCallback() {
            // Only when the box is showing is the popup shown. The box is re-enabled and the popup
            // listener re-added either way, so that it can be edited when it shows again.
            if (fComboBox.isShowing()) {
                // Force the view to update the values first, then show the popup
                fComboBox.updateUI();
                fComboBox.showPopup();
            }
            // The popup is shown before the listener is re-added, so that showing it does not
            // trigger another fetch.
            fComboBox.setEnabled(true);
            fComboBox.addPopupMenuListener(fPopupMenuListener);
            // Restore the cursor
            fWindow.setCursor(Cursor.getDefaultCursor());
            // Bring the window to the front
            fWindow.toFront();
        }
    }

    /**
     * <code>PopupMenuListener</code> that will send a message to MATLAB to retrieve the values
     * of the enum when the user clicks on the component. Only one popup menu listener should exist
     * in the lifecycle of the <code>DynamicEnumView</code> in order to work properly with the
     * <code>DynamicValuesProvider</code> (at least there should be no 2 popup menu listeners that
     * open asynchronously.
     */
    private class DynamicPopupMenuListener implements PopupMenuListener {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Remove the listener so we don't get called again. We readd ourselves later
            fComboBox.removePopupMenuListener(fPopupMenuListener);
            // Disable the dropdown while items are loading.
            fComboBox.setEnabled(false);
            // Once the combobox is updated, the popup menu will open, asynchronously, but we don't want that to happen
            // Schedule the hide request after the asynchronous update happens
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fComboBox.hidePopup();
                }
            });

            // Set cursor on the popup
            if (fWindow == null) {
                // initialize the window
                fWindow = SwingUtilities.getWindowAncestor(fComboBox);
            }
            fWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Schedule the update
            new DynamicValuesProvider(fEnumData.getMatlabFunctionName()).start();
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }
}
