package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGPoint;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.im.InputContext;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A property editing widget which allows editing of a pair of property values
 * which hold an interval.
 * <p>
 * The control keeps the invariant low &lt; high between its two fields.
 * <p>
 * The value is exchanged as an HGPoint: x=low, y=high.
 */
public class LimitsControl extends AbstractMultiFieldControl {
    /**
     * Low explicit limit.
     */
    protected final MJTextField fLowTF = new MJTextField();

    /**
     * High explicit limit.
     */
    protected final MJTextField fHighTF = new MJTextField();

    /**
     * Holds the valid limits; only valid when the data has been parsed.
     */
    protected final double[] fCurrentLimits = new double[2];

    /**
     * In case we are evaluating an expression.
     */
    protected final Matlab fMatlab = new Matlab();
    
    private final NumberFormat formatter;

    /**
     * True if we are editing the lower limit, false if we are editing the upper
     * one.
     */
    private volatile boolean fIsMin;

    /**
     * Last displayed text of the lower limit.
     */
    private String fPrevLowText;

    /**
     * Last displayed text of the upper limit.
     */
    private String fPrevHighText;

    /**
     * Creates a new LimitsControl
     * 
     * @param propertyName the property the control is for.
     * @param listener the listener to notify when a change occurs
     * @param namePrefix the prefix for the names of the sub components
     */
    public LimitsControl(String propertyName, CellEditorListener listener, String namePrefix) {
        super(propertyName, listener);
        constructorHelper();
        // The field names get the "Min"/"Max" suffixes that doEventResponse uses to tell which
        // limit is being edited.
        setName(namePrefix + "." + propertyName);
        // US locale gives a '.' decimal separator, which Double.parseDouble and Matlab both read.
        // With grouping off, 10000 shows as "10000" rather than "10,000", so displayed text can be
        // parsed back.
        formatter = NumberFormat.getInstance(Locale.US);
        formatter.setGroupingUsed(false);
    }

    /**
     * Specialized formatter for limits; very small or very large values are
     * shown in scientific notation.
     */ 
    private String format( double date) {
        // Infinite limits are written as "inf"/"-inf", the spellings parseDouble accepts, so they
        // survive being displayed and read back.
        if( Double.isInfinite(date ) ) {
            return (date >= 0.0) ? "inf" : "-inf";
        }
        // The shared formatter keeps whatever pattern was applied last, so each branch applies its
        // own pattern before formatting.
        if (formatter instanceof DecimalFormat) {
            final DecimalFormat df = (DecimalFormat) formatter;
            final String def = ".###########E0"; // scientific notation pattern
            String s;
            // Both bounds are strict. 2e-6 and 3e7 use scientific notation, while 1e-5, 1e7 and 0
            // stay plain.
            if( Math.abs(date) < Math.abs(1e-5) && Math.abs(date) != 0 ||
                Math.abs(date) > Math.abs(1e7) ) {
                df.applyPattern( def );
                s = df.format(date);
            } else {
                // Plain decimal pattern with no forced fraction or integer digits.
                df.applyPattern("");
                // With zero minimum integer digits, a value below one loses its leading zero, so
                // 0.25 shows as ".25".
                df.setMinimumFractionDigits(0);
                df.setMinimumIntegerDigits(0);
                s = df.format(date);
            }
            return s;
        }
        return formatter.format(date);
    }

    /** Parse a double accepting inf and -inf */
    private static double parseDouble( String value ) throws NumberFormatException {
        // The check ignores case, so "Inf" and "INF" also map to infinity. Everything else goes to
        // Double.parseDouble.
        if ("inf".equalsIgnoreCase( value ) )  {
            return Double.POSITIVE_INFINITY;
        }
        if ("-inf".equalsIgnoreCase( value ) ) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.parseDouble( value );
    }
    
    /**
     * Sets the component name.
     */
    public void setName(String name) {
        // This guards against calls made before the field initializers have run, as happens when a
        // superclass constructor calls this override.
        if (fLowTF != null && fHighTF != null) {
            fLowTF.setName(name + "Min");
            fHighTF.setName(name + "Max");
        }
    }

    /**
     * Performs common constructor tasks.
     */
    private void constructorHelper() {
        fLowTF.addFocusListener(focusLsnr);
        fHighTF.addFocusListener(focusLsnr);
        fLowTF.addActionListener(actionLsnr);
        fHighTF.addActionListener(actionLsnr);
        fLowTF.addKeyListener(enterLsnr);
        fHighTF.addKeyListener(enterLsnr);

        GridBagLayout layout = new GridBagLayout();
        MJPanel wrapper = new MJPanel(layout);
        GridBagConstraints c1 = new GridBagConstraints();
        c1.weightx = 1.0;
        c1.fill = GridBagConstraints.HORIZONTAL;
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.SOUTH;
        c2.insets = new Insets(0, 5, 3, 5);

        c1.gridx = 0;
        wrapper.add(fLowTF, c1);
        c2.gridx = 1;
        wrapper.add(new MJLabel(PropertyEditorResources.getBundle()
            .getString("LimitsControl.infix")), c2);
        c1.gridx = 2;
        wrapper.add(fHighTF, c1);

        setCustomEditor(wrapper);
        fLowTF.setToolTipText(getPropertyName());
        fHighTF.setToolTipText(getPropertyName());

        // Pasted text goes through this handler, so it is parsed like typed text.
        fLowTF.setTransferHandler(fTransferHandler);
        fHighTF.setTransferHandler(fTransferHandler);
    }

    /**
     * Careful method which parses one of the values on behalf of a keystroke to
     * make sure it is valid.
     * 
     * @param tf the source
     */
    protected void doEventResponse(JTextField tf) {
        String val = tf.getText().trim();
        // The name suffix set in setName decides which limit this text belongs to.
        boolean isMin = tf.getName().endsWith("Min");

        // This is recorded for the Matlab completion observer and the error reset, which run later
        // and need to know the edited slot.
        fIsMin = isMin;

        // Clearing a field does not clear the limit; the last displayed text comes back.
        if (val == null || val.length() == 0) {
            // Set the field to its prior value
            if (isMin) {
                fLowTF.setText(fPrevLowText);
            } else {
                fHighTF.setText(fPrevHighText);
            }
            return;
        }

        // The mixed-values placeholder is left as is and is never parsed.
        if (val.equals(PropertyControl.MIXED_VALUES)) {
            return;
        }

        // NaN in any letter case is refused before parsing.
        if (val.toLowerCase().equals(( "nan"))) {
            showErrorAndResetFields(PropertyEditorResources.getBundle().getString(
                "PropertyControl.error.empty"));
            return;
        }

        try {
            double d = parseDouble( val );
            // Slot 0 holds the low limit and slot 1 the high limit, matching HGPoint x and y.
            fCurrentLimits[!isMin ? 1 : 0] = d;
        } catch (NumberFormatException e) {
            // Text that is not a plain number is evaluated by Matlab. For "pi", disp prints about
            // 3.1416, and the observer parses that printed result.
            LimitsInputCompletionObserver temp = new LimitsInputCompletionObserver(val);
            fMatlab.eval("disp(" + val + ")", temp);
        }
    }

    /*
     * Displays a modal error.
     */
    private void showErrorAndResetFields(String header) {

        assert header != null;
        final String shortMessage;
        // Only the text before the first blank line is shown: "Bad value\n\nDetails" gives "Bad
        // value". A header that starts with a blank line is kept whole.
        int afterHeader = header.indexOf("\n\n");
        if (afterHeader > 0) {
            shortMessage = header.substring(0, afterHeader);
        } else {
            shortMessage = header;
        }

        Runnable r = new Runnable() {
            public void run() {
                ErrorHandler.showSimpleError(shortMessage, getTopLevelAncestor());

                // Set the field to its prior value
                if (fIsMin) {
                    fLowTF.setText(fPrevLowText);
                    fLowTF.selectAll();
                    fLowTF.requestFocusInWindow();
                } else {
                    fHighTF.setText(fPrevHighText);
                    fHighTF.selectAll();
                    fHighTF.requestFocusInWindow();
                }
                // This releases the event block set at the start of
                // LimitsInputCompletionObserver.completed.
                fIgnoreEvents = false;
            }
        };

        // Dialogs and text updates must happen on the event dispatch thread, and the Matlab
        // observer may call this from another thread.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Sets the low and high limit label expressions.
     * 
     * @param newValue the new value
     */
    public void setDisplayedValue(Object newValue) {
        String low = null, hi = null;
        // A null value redisplays the last shown texts and leaves fCurrentLimits unchanged.
        if (newValue == null) {
            // Resume on top of previous value.
            low = fPrevLowText;
            hi = fPrevHighText;
        } else if (newValue == PropertyControl.MIXED_VALUES) {
            // The placeholder is matched by reference here, and both fields show it.
            low = hi = (String) PropertyControl.MIXED_VALUES;
        } else if( newValue instanceof HGPoint ){
            HGPoint limits = (HGPoint) newValue;
            fCurrentLimits[0] = limits.getX();
            fCurrentLimits[1] = limits.getY();
            low = format(limits.getX());
            hi = format(limits.getY());
        } 
        // Any other value type leaves low and hi null, which clears both fields and the saved
        // texts.
        fPrevLowText = low;
        fPrevHighText = hi;
        fLowTF.setText(low);
        fHighTF.setText(hi);
    }

    /** Returns the displayed value as an HGPoint. */
    public Object getDisplayedValue() {
        // The value comes from fCurrentLimits, so text that has not yet been parsed into a slot is
        // not included.
        return new HGPoint(fCurrentLimits[0], fCurrentLimits[1]);
    }

    /**
     * Assigns an edit stopped listener to the fields.
     */
    public void addEditStoppedSupport() {
        fLowTF.addActionListener(this.action);
        fLowTF.addFocusListener(this.focus);
        fLowTF.addKeyListener(enterKey);
        fHighTF.addActionListener(this.action);
        fHighTF.addFocusListener(this.focus);
        fHighTF.addKeyListener(this.enterKey);
    }

    /**
     * Makes this control editable or not.
     * 
     * @param b true if editable, false otherwise.
     */
    public void setEnabled(boolean b) {
        fLowTF.setEnabled(b);
        fHighTF.setEnabled(b);
    }

    /**
     * Called when a property edit is finished; this is invoked when any
     * component fires a property edit stopped event.
     */
    protected void propertyEditStopped() {

        // "Mixed values" is not a valid number; ignore this edit.
        if (fLowTF.getText().equals(PropertyControl.MIXED_VALUES)
                || fHighTF.getText().equals(PropertyControl.MIXED_VALUES)) {
            return;
        }

        // Give warning message (background modal) and reset value to saved
        // value.
        if (fCurrentLimits[0] >= fCurrentLimits[1]) {
            // Equal limits count as bad order too, so 5 to 5 is rejected. Each slot is restored
            // from its saved text, and a slot whose saved text does not parse keeps its current
            // value.
            try {
                fCurrentLimits[0] = parseDouble( fPrevLowText );
            } catch (NumberFormatException ignored) {
                // Ignore this; most likely a mixed values string.
            }
            try {
                fCurrentLimits[1] = parseDouble( fPrevHighText );
            } catch (NumberFormatException ignored) {
                // Ignore this; most likely a mixed values string.
            }
            // Both fields are reset, not just the one being edited.
            fLowTF.setText(fPrevLowText);
            fHighTF.setText(fPrevHighText);
            ErrorHandler.showSimpleError(PropertyEditorResources
                .getBundle().getString("PropertyControl.error.badorder"), getTopLevelAncestor());
            return;
        }

        // Otherwise good to go.
        super.propertyEditStopped();
    }

    /**
     * Transfer handler for use with fLowTF and fHighTF.
     */
    private final TransferHandler fTransferHandler = new TextControlTransferHandler();

    /**
     * A transfer handler which is installed on fHighTF and fLowTF to
     * perform a mini-paste on the field, which is then parsed just like
     * typed text.
     */
    class TextControlTransferHandler extends TransferHandler {

        /**
         * Imports the component data. This method is installed on the
         * fLowTF and fHighTF, and is therefore only called on clipboard
         * paste to one of those text fields.
         * 
         * @param comp the text field
         * @param trans the clipboard data which the user selected.
         */
        public boolean importData(JComponent comp, Transferable trans) {
            DataFlavor chosen = getFlavor(trans.getTransferDataFlavors());

            if (chosen != null) {
                InputContext ic = comp.getInputContext();
                if (ic != null) {
                    // Pending input-method text is committed first so it cannot land after the
                    // replaced text.
                    ic.endComposition();
                }
                String data;
                try {
                    data = (String) trans.getTransferData(chosen);
                    // We simulate this edit completion a user typed, so the
                    // pasted text goes through the same handling as typed text
                    // (which includes Matlab evaluation of the string).
                    ((JTextComponent) comp).setText(data);
                    // A paste replaces the whole field text instead of inserting at the caret. It
                    // then follows the same path as pressing Enter on typed text.
                    doEventResponse((JTextField) comp);
                    propertyEditStopped();

                    // Reformat the text so it looks pretty.
                    fLowTF.setText(format(fCurrentLimits[0]));
                    fHighTF.setText(format(fCurrentLimits[1]));
                    return true;
                } catch (UnsupportedFlavorException ufe) {
                } catch (IOException ieo) {
                }
            }
            return false;
        }

        /**
         * Indicates whether or not this component can accept the data flavor,
         * which in this case is always plain text.
         * 
         * @param comp the component
         * @param flavors the flavors being considered for import
         * @return true if this component supports the flavors and is editable
         *         and enabled, false otherwise.
         */
        public boolean canImport(JComponent comp, DataFlavor[] flavors) {
            JTextComponent c = (JTextComponent) comp;
            // Read-only or disabled fields refuse every paste.
            if (!(c.isEditable() && c.isEnabled())) {
                return false;
            }
            DataFlavor flavor = getFlavor(flavors);
            if (flavor != null) {
                return true;
            }
            return false;
        }

        /**
         * Exports data to the clipboard.
         * 
         * @param comp the text component
         * @param clip the clipboard
         * @param action set to either TransferHandler.COPY or
         *        TransferHandler.MOVE
         */
        public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
            if (comp instanceof JTextComponent) {
                JTextComponent text = (JTextComponent) comp;
                int p0 = text.getSelectionStart();
                int p1 = text.getSelectionEnd();
                // An empty selection exports nothing and leaves the clipboard untouched.
                if (p0 != p1) {
                    try {
                        Document doc = text.getDocument();
                        String srcData = doc.getText(p0, p1 - p0);
                        StringSelection transferable = new StringSelection(srcData);
                        clip.setContents(transferable, null);
                        // A cut removes the text only after it has been placed on the clipboard.
                        if (action == TransferHandler.MOVE) {
                            doc.remove(p0, p1 - p0);
                        }
                    } catch (BadLocationException ble) {
                    }
                }
            }
        }

        /**
         * Attempts to find the string flavor in <code>flavors</code>
         * 
         * @param flavors an array of flavors
         * @return the String flavor, or <code>null</code> if the flavor isn't
         *         present.
         */
        private DataFlavor getFlavor(DataFlavor[] flavors) {
            if (flavors != null) {
                for (int counter = 0; counter < flavors.length; counter++) {
                    if (flavors[counter].equals(DataFlavor.stringFlavor)) {
                        return flavors[counter];
                    }
                }
            }
            return null;
        }
    }

    /**
     * (Matlab) completion observer for the evaluation of an edited limit
     * expression.
     */
    private class LimitsInputCompletionObserver implements CompletionObserver {
        /**
         * The input string we are parsing.
         */
        private String iText = "";

        /**
         * Creates a simple edit completed observer for the given input.
         * 
         * @param text the input string being evaluated.
         */
        LimitsInputCompletionObserver(String text) {
            iText = text;
        }

        /**
         * Handles a completion event for the evaluated expression.
         * 
         * @param serialNumber identifies the request of the original
         *        computation; used to query its execution status.
         * @param result a String containing the result of the computation.
         */
        public void completed(int serialNumber, Object result) {

            // Block incoming events from the user.
            fIgnoreEvents = true;

            // Status 0 means success, 1 means evaluation failed or gave no value, and 2 means an
            // unknown variable or function.
            int status = com.mathworks.jmi.Matlab.getExecutionStatus(serialNumber);
            // This is the text printed by disp. A vector such as [1 2] prints "1 2", which fails
            // to parse and is reported as an error.
            String val = ((String) result).trim();

            switch (status) {
            case 0:
                // No exception. Check the value.
                Double d;
                try {
                    d = parseDouble( val );
                } catch (NumberFormatException nfe) {
                    // Value could not be parsed to a number.
                    showErrorAndResetFields(PropertyEditorResources
                        .getBundle().getString("PropertyControl.error.empty"));
                    return;
                }
                // The slot is chosen by fIsMin as it stands when the result arrives.
                fCurrentLimits[!fIsMin ? 1 : 0] = d.doubleValue();

                // We have a new value and it makes sense; notify the
                // listeners.
                propertyEditStopped();
                // Error paths clear this flag through showErrorAndResetFields instead.
                fIgnoreEvents = false;
                break;

            case 1:
                // Expression could not be evaluated or value is (null)
                showErrorAndResetFields(PropertyEditorResources
                    .getBundle().getString("PropertyControl.error.empty"));
                break;

            case 2: {
                // Unknown variable or function.
                StringBuilder sb = new StringBuilder(PropertyEditorResources.getBundle()
                    .getString("PropertyControl.error.invVarOrFunc"));
                // The user's own text is appended, as in "...: foo", unless it is blank.
                if (iText != null && iText.trim().length() > 0) {
                    sb.append(": ");
                    sb.append(iText);
                }
                showErrorAndResetFields(sb.toString());
                break;
            }

            default:
                break;
            }
        }
    }
}
