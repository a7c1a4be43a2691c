/*
 * Builds a form for rounding, overflow, and the product and sum precision settings, and converts
 * the choices into the named arguments from which the base class writes the call text. Each choice
 * is an enum whose syntax string goes into the arguments, while its localized display string is
 * what the combo box shows. Changing either precision mode fires updatePanel, which shows only the
 * length fields that mode uses and tells the parent. The shared combo factory also keeps each
 * combo's display and syntax strings in client properties and installs a runnable that selects an
 * item by its display string.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class FimathPanel
    extends FixedPointFunctionAbstractPanel
{
    /**
     * Client property keys set on every combo built by createSyntaxEnumComboBox: the selected
     * item's display text, its syntax text, and a runnable that selects an item by display text.
     */
    public static final String PROPERTY_DISPLAY_STRING = "fimathpanel.displayString";
    public static final String PROPERTY_SYMBOLIC_STRING = "fimathpanel.valueString";
    public static final String PROPERTY_SELECTOR = "fimathpanel.selector";
    
    /**
     * Each constant pairs the text written into the call with a resource key for its localized
     * label. toString returns the syntax text, so plain string conversion of a selected item never
     * yields the label.
     */
    public enum RoundingMethod implements SyntaxEnum
    {
        CEIL("Ceiling", "CeilingStr"),
        CONVERGENT("Convergent", "ConvergentStr"),
        FLOOR("Floor", "FloorStr"),
        NEAREST("Nearest", "NearestStr"),
        ROUND("Round", "RoundStr"),
        ZERO("Zero", "ZeroStr");
        
        private final String fValue;
        private final String fResourceKey;

        public String toString()
        {
            return toSyntaxString();
        }

        public String toSyntaxString()
        {
            return fValue;
        }

        public String toDisplayString()
        {
            // Looked up from LOCAL_BUNDLE on every call, so a missing key surfaces only when the
            // label is needed, as the bundle's MissingResourceException.
            return LOCAL_BUNDLE.getString(fResourceKey);
        }
        
        private RoundingMethod(String value, String key)
        {
            fResourceKey = key;
            fValue = value;
        }
    };
    
    public static final RoundingMethod ROUNDING_ENUM_DEFAULT = RoundingMethod.NEAREST;

    /**
     * Same pattern as RoundingMethod: syntax text for the call, bundle key for the shown label.
     */
    public enum OverflowAction implements SyntaxEnum
    {
        SATURATE("Saturate", "SaturateStr"),
        WRAP("Wrap", "WrapStr");
        
        private final String fValue;
        private final String fResourceKey;

        public String toString()
        {
            return toSyntaxString();
        }

        public String toSyntaxString()
        {
            return fValue;
        }

        public String toDisplayString()
        {
            return LOCAL_BUNDLE.getString(fResourceKey);
        }
        
        private OverflowAction(String value, String key)
        {
            fResourceKey = key;
            fValue = value;
        }
    };
    
    public static final OverflowAction OVERFLOW_ENUM_DEFAULT = OverflowAction.SATURATE;

    public static final String PRODUCT_MODE_COMBOBOX_NAME   = "ProductModeComboBox";
    public static final String PRODUCT_WORD_LENGTH_FIELD    = "ProductWordLengthField";
    public static final String PRODUCT_FRACTION_LENGTH_FIELD= "ProductFractionLengthField";
    public static final String SUM_MODE_COMBOBOX_NAME       = "SumModeComboBox";
    public static final String SUM_WORD_LENGTH_FIELD        = "SumWordLengthField";
    public static final String SUM_FRACTION_LENGTH_FIELD    = "SumFractionLengthField";
    public static final String CAST_BEFORE_SUM_CHECKBOX     = "CastBeforeSumCheckBox";
    
    /**
     * Governs which length fields apply. FULL_PRECISION needs none, KEEP_LSB and KEEP_MSB need a
     * word length, and SPECIFY_PRECISION needs both word and fraction lengths, both in the form
     * and in getParameterMap.
     */
    public enum PrecisionMode implements SyntaxEnum
    {
        FULL_PRECISION("FullPrecision", "FullPrecisionStr"),
        KEEP_LSB("KeepLSB", "KeepLSBStr"),
        KEEP_MSB("KeepMSB", "KeepMSBStr"),
        SPECIFY_PRECISION("SpecifyPrecision", "SpecifyPrecisionStr");
        
        private final String fValue;
        private final String fKey;
        
        public String toString()
        {
            return toSyntaxString();
        }
        
        public String toSyntaxString()
        {
            return fValue;
        }
        
        public String toDisplayString()
        {
            return LOCAL_BUNDLE.getString(fKey);
        }

        private PrecisionMode(String value, String key)
        {
            fValue = value;
            fKey = key;
        }
    };

    public static final PrecisionMode PRECISION_ENUM_DEFAULT = PrecisionMode.FULL_PRECISION;
    /**
     * Initial text of both word-length fields and both fraction-length fields. They are strings
     * because the fields hold free text that reaches the call text as typed, unless empty.
     */
    public static final String WORD_LENGTH_DEFAULT = "32"; 
    public static final String FRACTION_LENGTH_DEFAULT = "30"; 
    public static final boolean CAST_BEFORE_SUM_DEFAULT = true;
    
    private MJComboBox fOverflowActionComboBox;
    private MJComboBox fProductModeComboBox;
    private MJComboBox fRoundingMethodComboBox;
    private MJComboBox fSumModeComboBox;
    private MJCheckBox fCastBeforeSumCheckBox;
    private TextWidget fProductFractionLengthTextField;
    private TextWidget fProductWordLengthTextField;
    private TextWidget fSumFractionLengthTextField;
    private TextWidget fSumWordLengthTextField;
    private MJLabel fProductFractionLengthLabel;
    private MJLabel fProductWordLengthLabel;
    private MJLabel fSumFractionLengthLabel;
    private MJLabel fSumWordLengthLabel;
    
    public static final String BUNDLE_STR = "com.mathworks.toolbox.fixedpoint.util.resources.RES_fixedpoint";
    /**
     * Loaded once at class initialization and read by every enum's toDisplayString, and so by the
     * combo renderer.
     */
    public static final ResourceBundle LOCAL_BUNDLE = ResourceBundle.getBundle(BUNDLE_STR);
    public static final Properties ENGLISH_BUNDLE = Utilities.getEnglishResourceBundle(BUNDLE_STR);

    public FimathPanel()
    {
        getComponent().setName("FimathPanel");
        initComponents();
    }
    
    public String getFunctionName()
    {
        return "fimath";
    }

    /**
     * Emits entries in a fixed order, adding length entries only for modes that use them. For
     * ProductMode KeepLSB the map gets ProductMode and ProductWordLength but no
     * ProductFractionLength. With SpecifyPrecision both lengths follow; with FullPrecision only
     * the mode is added.
     */
    public Map<String, String> getParameterMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("RoundingMethod", Utilities.quoteSelection(fRoundingMethodComboBox));
        map.put("OverflowAction", Utilities.quoteSelection(fOverflowActionComboBox));
        
        map.put("ProductMode", Utilities.quoteSelection(fProductModeComboBox));
        // The comparison is against the enum constant because the combo items are the enum values
        // themselves.
        if(!fProductModeComboBox.getSelectedItem().equals(PrecisionMode.FULL_PRECISION))
        {
            map.put("ProductWordLength", fProductWordLengthTextField.getText());
            if(fProductModeComboBox.getSelectedItem().equals(PrecisionMode.SPECIFY_PRECISION))
                map.put("ProductFractionLength", fProductFractionLengthTextField.getText());
        }
        
        map.put("SumMode", Utilities.quoteSelection(fSumModeComboBox));
        if(!fSumModeComboBox.getSelectedItem().equals(PrecisionMode.FULL_PRECISION))
        {
            map.put("SumWordLength", fSumWordLengthTextField.getText());
            if(fSumModeComboBox.getSelectedItem().equals(PrecisionMode.SPECIFY_PRECISION))
                map.put("SumFractionLength", fSumFractionLengthTextField.getText());
            // CastBeforeSum is added only inside the sum branch, matching updateCastBeforeSum,
            // which hides the check box when sum mode is full precision.
            map.put("CastBeforeSum", fCastBeforeSumCheckBox.isSelected() ? "true" : "false");
        }
        
        return map;
    }

    public String getHelpFunction()
    {
        return "ref/fimath.html";
    }

    /**
     * Called by updatePanel on each mode change and from initializePanel. It only toggles
     * visibility, so text typed into a hidden field survives a mode switch, while getParameterMap
     * skips the fields the mode does not use.
     */
    protected void updateComponents()
    {
        // update product mode as appropriate
        updateProductMode();
        
        // update sum mode as appropriate
        updateSumMode();
        
        // update cast before sum as appropriate
        updateCastBeforeSum();
    }

    private void updateProductMode()
    {
        updatePrecisionComponents(fProductModeComboBox, fProductWordLengthLabel, fProductWordLengthTextField, fProductFractionLengthLabel, fProductFractionLengthTextField);
    }

    private void updateSumMode()
    {
        updatePrecisionComponents(fSumModeComboBox, fSumWordLengthLabel, fSumWordLengthTextField, fSumFractionLengthLabel, fSumFractionLengthTextField);
    }

    private void updateCastBeforeSum()
    {
        boolean appropriate = !fSumModeComboBox.getSelectedItem().equals(PrecisionMode.FULL_PRECISION);
        fCastBeforeSumCheckBox.setVisible(appropriate);
    }

    /**
     * Shared by the product and sum rows. FULL_PRECISION hides both rows, KEEP_LSB or KEEP_MSB
     * shows only the word length, and SPECIFY_PRECISION shows both. The cast expects every item to
     * be a PrecisionMode, which holds for the two mode combos built in initComponents.
     */
    private static void updatePrecisionComponents(MJComboBox modeComboBox,
                                                  MJLabel wordLengthLabel, TextWidget wordLengthTextWidget,
                                                  MJLabel fractionLengthLabel, TextWidget fractionLengthTextWidget)
    {
        PrecisionMode selected = (PrecisionMode)modeComboBox.getSelectedItem();
        
        boolean appropriate = selected != PrecisionMode.FULL_PRECISION;
        wordLengthLabel.setVisible(appropriate);
        wordLengthTextWidget.setVisible(appropriate);
        
        appropriate = selected == PrecisionMode.SPECIFY_PRECISION;
        fractionLengthLabel.setVisible(appropriate);
        fractionLengthTextWidget.setVisible(appropriate);
    }
    
    private void initComponents()
    {
        MJLabel roundingMethodLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("RoundingMethodPromptStr"));
        roundingMethodLabel.setName("RoundingLabel");
        fRoundingMethodComboBox = createSyntaxEnumComboBox(RoundingMethod.values());
        fRoundingMethodComboBox.setName("RoundingComboBox");
        fRoundingMethodComboBox.setSelectedItem(ROUNDING_ENUM_DEFAULT);
        MJLabel overflowActionLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("OverflowActionPromptStr"));
        overflowActionLabel.setName("OverflowLabel");
        fOverflowActionComboBox = createSyntaxEnumComboBox(OverflowAction.values());
        fOverflowActionComboBox.setName("OverflowComboBox");
        fOverflowActionComboBox.setSelectedItem(OVERFLOW_ENUM_DEFAULT);
        MJLabel productModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("ProductModePromptStr"));
        productModeLabel.setName("ProdModeLabel");
        fProductModeComboBox = createSyntaxEnumComboBox(PrecisionMode.values());
        fProductModeComboBox.setSelectedItem(PRECISION_ENUM_DEFAULT);
        fProductModeComboBox.setName(PRODUCT_MODE_COMBOBOX_NAME);
        fProductWordLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("ProductWordLengthPromptStr"));
        fProductWordLengthLabel.setName("ProdWordLenLabel");
        // Length fields start with the shared defaults. Their visibility is first set when
        // initializePanel runs updatePanel.
        fProductWordLengthTextField = new TextWidget(WORD_LENGTH_DEFAULT, PRODUCT_WORD_LENGTH_FIELD);
        fProductFractionLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("ProductFractionLengthPromptStr"));
        fProductFractionLengthLabel.setName("ProdFracLenLabel");
        fProductFractionLengthTextField = new TextWidget(FRACTION_LENGTH_DEFAULT, PRODUCT_FRACTION_LENGTH_FIELD);
        MJLabel sumModeLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("SumModePromptStr"));
        sumModeLabel.setName("SumModeLabel");
        fSumModeComboBox = createSyntaxEnumComboBox(PrecisionMode.values());
        fSumModeComboBox.setName(SUM_MODE_COMBOBOX_NAME);
        fSumModeComboBox.setSelectedItem(PRECISION_ENUM_DEFAULT);
        fSumWordLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("SumWordLengthPromptStr"));
        fSumWordLengthLabel.setName("SumWordLenLabel");
        fSumWordLengthTextField = new TextWidget(WORD_LENGTH_DEFAULT, SUM_WORD_LENGTH_FIELD);
        fSumFractionLengthLabel = new MJLabel(FixedPointMenuAction.BUNDLE
            .getString("SumFractionLengthPromptStr"));
        fSumFractionLengthLabel.setName("SumFracLenLabel");
        fSumFractionLengthTextField = new TextWidget(FRACTION_LENGTH_DEFAULT, SUM_FRACTION_LENGTH_FIELD);
        fCastBeforeSumCheckBox = new MJCheckBox(FixedPointMenuAction.BUNDLE
            .getString("CastBeforeSumPromptStr"));
        fCastBeforeSumCheckBox.setName(CAST_BEFORE_SUM_CHECKBOX);
        fCastBeforeSumCheckBox.setSelected(CAST_BEFORE_SUM_DEFAULT);
        // add listener to product mode combo:
        //   on change make appropriate components of Product Panel visible/invisible
        fProductModeComboBox.addActionListener(new ActionListener()
        {
            // Listeners are attached only after every field exists, because updatePanel runs
            // updateComponents, which reads both mode combos and the check box.
            public void actionPerformed(ActionEvent e)
            {
                updatePanel();
            }
        });
        // add listener to sum mode combo:
        //   on change make appropriate components of Sum Panel visible/invisible
        fSumModeComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updatePanel();
            }
        });
        
        // Rows are added top to bottom in this order, and the check box takes a full row below the
        // sum fields.
        this.addComponentPair(roundingMethodLabel, fRoundingMethodComboBox);
        this.addComponentPair(overflowActionLabel, fOverflowActionComboBox);
        this.addComponentPair(productModeLabel, fProductModeComboBox);
        this.addComponentPair(fProductWordLengthLabel, fProductWordLengthTextField.getComponent());
        this.addComponentPair(fProductFractionLengthLabel, fProductFractionLengthTextField.getComponent());
        this.addComponentPair(sumModeLabel, fSumModeComboBox);
        this.addComponentPair(fSumWordLengthLabel, fSumWordLengthTextField.getComponent());
        this.addComponentPair(fSumFractionLengthLabel, fSumFractionLengthTextField.getComponent());
        this.addComponent(fCastBeforeSumCheckBox);
    }
    
    /**
     * Builds a combo over the given enum values, shows them by display string, and attaches the
     * selector runnable and the display and syntax client properties. The bound on T guarantees
     * each value offers both strings.
     */
    static <T extends Enum<T> & SyntaxEnum> MJComboBox createSyntaxEnumComboBox(final T[] values)
    {
        final MJComboBox comboBox = new MJComboBox(values);
        comboBox.setRenderer(SYNTAX_ENUM_LIST_RENDERER);
        // The selector runnable takes a display string and picks the first value whose display
        // string equals it. Input with no match, such as a syntax string that differs from the
        // label, leaves the selection unchanged.
        comboBox.putClientProperty(PROPERTY_SELECTOR, new ParameterRunnable<String>()
        {
            public void run(final String argInput)
            {
                try
                {
                    // invokeAndWait runs the selection on the event dispatch thread and blocks the
                    // caller until it finishes. Calling it from that thread itself throws an
                    // Error, so the runnable must be run from another thread.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            // Find an enumeration value whose mapped display string equals the input parameter
                            for(Enum<?> enumValue : values)
                            {
                                if(((SyntaxEnum) enumValue).toDisplayString().equals(argInput))
                                {
                                    comboBox.setSelectedItem(enumValue);
                                    break;
                                }
                            }
                        }
                    });
                }
                catch(InterruptedException e)
                {
                }
                catch(InvocationTargetException e)
                {
                }
            }
        });
        // Copies the current selection into the two client properties, and a null selection stores
        // empty strings in both. For ROUND, the symbolic property becomes Round and the display
        // property becomes the bundle text for RoundStr.
        final Runnable propertyUpdater = new Runnable()
        {
            public void run()
            {
                @SuppressWarnings("unchecked")
                final T selectedValue = (T) comboBox.getSelectedItem();
                
                comboBox.putClientProperty(PROPERTY_DISPLAY_STRING, (selectedValue != null
                                                                      ? selectedValue.toDisplayString() : ""));
                comboBox.putClientProperty(PROPERTY_SYMBOLIC_STRING, (selectedValue != null
                                                                      ? selectedValue.toSyntaxString() : ""));
            }
        };
        comboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event)
            {
                propertyUpdater.run();
            }
        });
        // Run once now so both properties exist before the first action event; afterwards every
        // action event refreshes them.
        propertyUpdater.run();
        
        return comboBox;
    }

    /**
     * Lets the default renderer set colors, font and border, then replaces only the text for
     * SyntaxEnum values. Any other value keeps the default text.
     */
    private static ListCellRenderer<?> createSyntaxEnumRenderer()
    {
        return new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(final JList<?> list,
                                                          final Object value,
                                                          final int index,
                                                          final boolean isSelected,
                                                          final boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                
                if(value instanceof SyntaxEnum)
                    setText(((SyntaxEnum) value).toDisplayString());
                
                return this;
            }
        };
    }
    /**
     * Static fields initialize in source order, but the factory reads this renderer only when
     * called, after class initialization has finished. One instance serves every combo the factory
     * builds.
     */
    private static final ListCellRenderer<?> SYNTAX_ENUM_LIST_RENDERER = createSyntaxEnumRenderer();
}
