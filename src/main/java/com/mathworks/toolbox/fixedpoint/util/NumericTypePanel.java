/*
 * Builds the arguments for a numerictype call from a form with a data type mode, signedness, word
 * length, fraction length, slope and bias. updateComponents shows or hides fields according to the
 * selected mode. getParameterMap reads only the visible fields. The result is either name-value
 * pairs or, in condensed mode, one positional list or quoted literal stored under the empty key.
 * Changing the data type combo calls the inherited updatePanel. Simple mode limits the choices to
 * the three fixed-point modes and skips the per-mode forcing of pairs.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * UI for the numerictype wizard.
 * This panel displays a different set of components depending on the
 * initial {@link ParamValueMode} and the value of the
 * {@link #fSimpleMode} flag, which is used when this panel's piece
 * of functionality is a part of a larger piece of functionality.
 */
public class NumericTypePanel extends FixedPointFunctionAbstractPanel {
    
    /**
     * PAIR always emits named parameters. CONDENSED emits positional values unless something
     * forces pairs.
     */
    public enum ParamValueMode {
        PAIR,
        CONDENSED,
    }

    /**
     * fValue is the syntax text quoted into the output, fKey is the bundle key for the display
     * text. Only the three scaled-double modes force name-value pairs. Only Boolean, Single and
     * Double are literal values.
     */
    public enum DataTypeMode implements SyntaxEnum {
        BOOLEAN("Boolean", "DTModeBooleanStr", false, true),
        SINGLE("Single", "DTModeSingleStr", false, true),
        DOUBLE("Double", "DTModeDoubleStr", false, true),
        FIXED_UNSPECIFIED("Fixed-point: unspecified scaling", "DTModeFixPtUnspecSclStr"),
        FIXED_BINARY("Fixed-point: binary point scaling", "DTModeFixPtBinarySclStr"),
        FIXED_SLOPE_AND_BIAS("Fixed-point: slope and bias scaling", "DTModeFixPtSlopeBiasStr"),
        SCALED_UNSPECIFIED("Scaled double: unspecified scaling", "DTModeScDblUnspecSclStr", true),
        SCALED_BINARY("Scaled double: binary point scaling", "DTModeScDblBinarySclStr", true),
        SCALED_SLOPE_AND_BIAS("Scaled double: slope and bias scaling", "DTModeScDblSlopeBiasStr", true);

        private final String fValue;
        private final String fKey;
        private final boolean fForceParamValue;
        private final boolean fIsLiteralValue;
        
        /**
         * A new array on each call, in the order the combo box lists them.
         */
        public static DataTypeMode[] getSimpleValues() {
            return new DataTypeMode[]{FIXED_UNSPECIFIED, FIXED_BINARY, FIXED_SLOPE_AND_BIAS};
        }

        /**
         * Returns the syntax text, so string concatenation such as quoteSelection's fallback
         * yields the same value as toSyntaxString.
         */
        public String toString() {
            return toSyntaxString();
        }

        public String toSyntaxString() {
            return fValue;
        }

        public String toDisplayString() {
            // Looked up on each call. ResourceBundle.getString throws MissingResourceException for
            // an absent key.
            return LOCAL_BUNDLE.getString(fKey);
        }

        public boolean isForceParamValue() {
            return fForceParamValue;
        }

        public boolean isLiteralValue() {
            return fIsLiteralValue;
        }

        private DataTypeMode(final String pValue, final String pKey) {
            // The two shorter constructors default the missing flags to false.
            this(pValue, pKey, false);
        }

        private DataTypeMode(final String pValue, final String pKey, final boolean pForceParamValue) {
            this(pValue, pKey, pForceParamValue, false);
        }

        private DataTypeMode(final String pValue, final String pKey,
                             final boolean pForceParamValue, final boolean pIsLiteralValue)
        {
            fValue = pValue;
            fKey = pKey;
            fIsLiteralValue = pIsLiteralValue;
            fForceParamValue = pForceParamValue;
        }
    };

    /**
     * AUTO has no positional form, so getParameterMap switches to pairs when it is selected and
     * the combo is visible.
     */
    public enum SignedMode implements SyntaxEnum {
        SIGNED("Signed", "SignedStr"),
        UNSIGNED("Unsigned", "UnsignedStr"),
        AUTO("Auto", "AutoStr");

        private final String fValue;
        private final String fKey;

        public String toString() {
            return toSyntaxString();
        }

        public String toSyntaxString() {
            return fValue;
        }

        public String toDisplayString() {
            return LOCAL_BUNDLE.getString(fKey);
        }

        private SignedMode(final String pValue, final String pKey) {
            fValue = pValue;
            fKey = pKey;
        }
    };

    public static final ResourceBundle LOCAL_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.toolbox.fixedpoint.util.resources.RES_fixedpoint");
    /**
     * Read from the base properties file directly rather than through locale lookup. An
     * IllegalStateException from the read during class initialization surfaces as
     * ExceptionInInitializerError.
     */
    public static final Properties ENGLISH_BUNDLE =
        Utilities.getEnglishResourceBundle("com.mathworks.toolbox.fixedpoint.util.resources.RES_fixedpoint");

    public static final String DATA_TYPE_LABEL_NAME = "DataTypeModeLabel";
    public static final String DATA_TYPE_COMBOBOX_NAME = "DataTypeModeComboBox";
    public static final String SIGNED_MODE_COMBOBOX_NAME = "SignedModeComboBox";
    public static final String WORD_LENGTH_FIELD_NAME = "WordLengthField";
    public static final String FRACTION_LENGTH_FIELD_NAME = "FractionLengthField";
    public static final String SLOPE_FIELD_NAME = "SlopeLengthField";
    public static final String BIAS_FIELD_NAME = "BiasField";
    /**
     * With these defaults, a slope of 2^-15 and bias of 0 is the same scaling as a fraction length
     * of 15 in a 16-bit word.
     */
    public static final String WORD_LENGTH_DEFAULT = "16";
    public static final String FRACTION_LENGTH_DEFAULT = "15";
    public static final String SLOPE_DEFAULT = "2^-15";
    public static final String BIAS_DEFAULT = "0";
    public static final String BUNDLE_STR =
        "com.mathworks.toolbox.fixedpoint.util.resources.RES_fixedpoint";

    /**
     * The constructor always overwrites this default with its argument.
     */
    private ParamValueMode fParamValueMode = ParamValueMode.PAIR;
    private final boolean fSimpleMode;

    private MJComboBox fDataTypeModeComboBox;
    private MJCheckBox fSignedCheckBox;
    private MJComboBox fSignedModeComboBox;
    private TextWidget fBiasTextField;
    private TextWidget fFractionLengthTextField;
    private TextWidget fSlopeTextField;
    private TextWidget fWordLengthTextField;
    private MJLabel fBiasLabel;
    private MJLabel fSignedModeLabel;
    private MJLabel fFractionLengthLabel;
    private MJLabel fSlopeLabel;
    private MJLabel fWordLengthLabel;

    public NumericTypePanel(final ParamValueMode pDisplayMode, final boolean pSimpleMode) {
        fParamValueMode = pDisplayMode;
        fSimpleMode = pSimpleMode;
        getComponent().setName("NumericTypePanel");
        initComponents();
    }

    public String getFunctionName() {
        return "numerictype";
    }

    /**
     * Keys keep insertion order because of LinkedHashMap. Example in PAIR mode with Fixed-point
     * binary, Signed, 16, 15 gives DataTypeMode='Fixed-point: binary point scaling',
     * Signedness='Signed', WordLength=16, FractionLength=15. The same values in CONDENSED mode
     * give one entry "" -> "1, 16, 15".
     */
    public Map<String, String> getParameterMap() {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final ParamValueMode mode = fParamValueMode;
        boolean forceParamValues = false;
        // Visibility is checked because Boolean, Single and Double hide the signedness combo and
        // leave its old selection in place.
        if (fSignedModeComboBox.isVisible() && fSignedModeComboBox.getSelectedItem() == SignedMode.AUTO)
            forceParamValues = true;
        // In simple mode only fixed-point modes are listed, and none of them forces pairs.
        if (!fSimpleMode) {
            if (((DataTypeMode)fDataTypeModeComboBox.getSelectedItem()).isForceParamValue())
                forceParamValues = true;
        }
        if (mode == ParamValueMode.PAIR || forceParamValues) {
            params.put("DataTypeMode", Utilities.quoteSelection(fDataTypeModeComboBox));
            if (fSignedModeComboBox.isVisible()) {
                params.put("Signedness", Utilities.quoteSelection(fSignedModeComboBox));
            }
            if (fWordLengthTextField.isVisible()) {
                params.put("WordLength", fWordLengthTextField.getText());
            }
            if (fFractionLengthTextField.isVisible()) {
                params.put("FractionLength", fFractionLengthTextField.getText());
            }
            if (fSlopeTextField.isVisible()) {
                params.put("Slope", fSlopeTextField.getText());
            }
            if (fBiasTextField.isVisible()) {
                params.put("Bias", fBiasTextField.getText());
            }
        }
        else {
            // Boolean, Single and Double become a single quoted name, e.g. "" -> "'Double'".
            if (((DataTypeMode)fDataTypeModeComboBox.getSelectedItem()).isLiteralValue()) {
                params.put("", Utilities.quoteSelection(fDataTypeModeComboBox));
            }
            else {
                final StringBuilder valueList = new StringBuilder("");
                // Signed writes 1, and any other selection writes 0. Further values follow only
                // for visible fields, e.g. unspecified scaling with Unsigned and 8 gives "0, 8".
                valueList.append(fSignedModeComboBox.getSelectedItem() == SignedMode.SIGNED ? "1" : "0");
                if (fWordLengthTextField.isVisible()) {
                    valueList.append(", ").append(fWordLengthTextField.getText());
                }
                if (fFractionLengthTextField.isVisible()) {
                    valueList.append(", ").append(fFractionLengthTextField.getText());
                }
                if (fSlopeTextField.isVisible()) {
                    valueList.append(", ").append(fSlopeTextField.getText());
                }
                if (fBiasTextField.isVisible()) {
                    valueList.append(", ").append(fBiasTextField.getText());
                }
                params.put("", valueList.toString());
            }
        }
        return params;
    }

    public String getHelpFunction() {
        return "ref/numerictype.html";
    }

    /**
     * Visibility depends only on the selected mode. Hidden fields keep their text but are skipped
     * by getParameterMap.
     */
    protected void updateComponents() {
        final DataTypeMode mode = (DataTypeMode)fDataTypeModeComboBox.getSelectedItem();
        final boolean fixedLengthMode = (mode != DataTypeMode.BOOLEAN &&
                                         mode != DataTypeMode.SINGLE &&
                                         mode != DataTypeMode.DOUBLE);
        // Visible in all modes except Boolean, single, and double
        fSignedCheckBox.setVisible(fixedLengthMode);
        fSignedModeLabel.setVisible(fixedLengthMode);
        fSignedModeComboBox.setVisible(fixedLengthMode);
        fWordLengthLabel.setVisible(fixedLengthMode);
        fWordLengthTextField.setVisible(fixedLengthMode);

        // Fraction length is only visible if using Fixed:binary or Scaled:binary
        final boolean usesFractionLength = (mode == DataTypeMode.FIXED_BINARY ||
                                            mode == DataTypeMode.SCALED_BINARY);
        // Only the two binary point modes use the fraction length.
        fFractionLengthLabel.setVisible(usesFractionLength);
        fFractionLengthTextField.setVisible(usesFractionLength);
        
        // Slope and bias, if the mode is "Fixed:slope and bias" or "Scaled::slope and bias"
        final boolean usesSlopeAndBias = (mode == DataTypeMode.FIXED_SLOPE_AND_BIAS ||
                                          mode == DataTypeMode.SCALED_SLOPE_AND_BIAS);
        // Only the two slope and bias modes use slope and bias, and they are shown or hidden
        // together.
        fSlopeLabel.setVisible(usesSlopeAndBias);
        fSlopeTextField.setVisible(usesSlopeAndBias);
        fBiasLabel.setVisible(usesSlopeAndBias);
        fBiasTextField.setVisible(usesSlopeAndBias);
    }

    private void initComponents() {
    		MJLabel dataTypeModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("DataTypeModePromptStr"));
        dataTypeModeLabel.setName(DATA_TYPE_LABEL_NAME);
        // Simple mode offers only the three fixed-point modes, so its initial selection at the
        // next step is Fixed-point unspecified scaling rather than binary point.
        fDataTypeModeComboBox = FimathPanel.createSyntaxEnumComboBox(
        					fSimpleMode ? DataTypeMode.getSimpleValues() : DataTypeMode.values());
        fDataTypeModeComboBox.setName(DATA_TYPE_COMBOBOX_NAME);
        fDataTypeModeComboBox.setSelectedItem(
        		fSimpleMode ? DataTypeMode.FIXED_UNSPECIFIED : DataTypeMode.FIXED_BINARY);
        
        fSignedModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("SignednessPromptStr"));
        fSignedModeLabel.setName("SignedModeLabel");
        fSignedModeComboBox = FimathPanel.createSyntaxEnumComboBox(SignedMode.values());
        fSignedModeComboBox.setName(SIGNED_MODE_COMBOBOX_NAME);
        fWordLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("WordLengthPromptStr"));
        fWordLengthLabel.setName("WordLenLabel");
        fSignedCheckBox = new MJCheckBox(FixedPointMenuAction.BUNDLE.getString("SignedStr"), true);
        fSignedCheckBox.setName("SignedCheckBox");

        fFractionLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("FractionLengthPromptStr"));
        fFractionLengthLabel.setName("FracLenLabel");
        fSlopeLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("SlopePromptStr"));
        fSlopeLabel.setName("SlopeLabel");
        fBiasLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("BiasPromptStr"));
        fBiasLabel.setName("BiasLabel");

        // Each field starts with its default and uses the validated text field that warns when
        // blank.
        fWordLengthTextField = new TextWidget(WORD_LENGTH_DEFAULT, WORD_LENGTH_FIELD_NAME);
        fFractionLengthTextField = new TextWidget(FRACTION_LENGTH_DEFAULT, FRACTION_LENGTH_FIELD_NAME);
        fSlopeTextField = new TextWidget(SLOPE_DEFAULT, SLOPE_FIELD_NAME);
        fBiasTextField = new TextWidget(BIAS_DEFAULT, BIAS_FIELD_NAME);

        // Rows are added in this order: data type mode, signedness, word length, fraction length,
        // slope, bias.
        addComponentPair(dataTypeModeLabel, fDataTypeModeComboBox);
        addComponentPair(fSignedModeLabel, fSignedModeComboBox);
        addComponentPair(fWordLengthLabel, fWordLengthTextField.getComponent());
        addComponentPair(fFractionLengthLabel, fFractionLengthTextField.getComponent());
        addComponentPair(fSlopeLabel, fSlopeTextField.getComponent());
        addComponentPair(fBiasLabel, fBiasTextField.getComponent());

        // Registered after the initial selection, so setting that selection does not trigger
        // updatePanel.
        fDataTypeModeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updatePanel();
            }
        });
    }
}
