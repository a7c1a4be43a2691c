/*
 * Edits a numeric vector property as text in a single text field. updateUI formats the property
 * value (a default marker, one Double or a Double array) as text such as "5" or "[1 2 inf]".
 * commitEdit parses the text back when Enter is pressed or focus is clicked away. Parsing splits
 * on brackets, commas and spaces: a lone number becomes a Double, several become a Double array,
 * and blank text unsets the property. Any non-numeric token becomes positive infinity.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * View for dialogs in which a vector of int values must be entered; brackets, spaces and commas
 * act as separators
 */
public class IntegerVectorView extends ConfigurablePropertyView {
    
    private final MJTextField fIntegerVectorTextField;
    
    private static final String INF = "inf";
    private static final String EMPTY_VALUE = "";
    
    public IntegerVectorView(final Property property, final String propertyName) {
        super(property);
        
        fIntegerVectorTextField = createIntegerVectorTextField(propertyName);

        updateUI(getProperty().getValue());
        addLine(addUseDefaultOverlayDecorator(fIntegerVectorTextField, propertyName), 8);
        
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }
    
    private MJTextField createIntegerVectorTextField(final String propertyName) {
        final MJTextField textField = new MJTextField();
        
        // Fix height, allow width to expand
        final int fullHeight = (int) textField.getPreferredSize().getHeight();
        textField.setMinimumSize(new Dimension(DimensionConstants.INTEGERVECTORVIEW_UI_WIDTH, fullHeight));
        textField.setMaximumSize(new Dimension(DimensionConstants.INTEGERVECTORVIEW_UI_WIDTH, fullHeight));
        textField.setSize(new Dimension(DimensionConstants.INTEGERVECTORVIEW_UI_WIDTH, fullHeight));
        textField.setPreferredSize(new Dimension(DimensionConstants.INTEGERVECTORVIEW_UI_WIDTH, fullHeight));
        
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IntegerVectorView.this.commitEdit();
                // Move focus to parent container (dialog) once the action is performed in order to deselect the text
                textField.getParent().requestFocus();
            }
        });
        
        // Commit the edit when user clicks anywhere outside the field
        textField.addFocusListener(new ClickAwayFocusListener(textField, new Runnable() {
            public void run() {
                IntegerVectorView.this.commitEdit();
            }
        }));
        // This context menu restores the frame's glass pane visibility after it is shown, so
        // opening it leaves the glass pane state unchanged.
        textField.addContextMenu(new GlassPaneTextContextMenu());
        
        textField.setName(propertyName);
        
        return textField;
    }
    
    @Override
    public void updateUI(final Object value) {
        final String text;
        // A default value is shown as empty text, which commitEdit maps back to unsetValue, so the
        // round trip keeps the property unset.
        if (value instanceof DefaultValue) {
            text = EMPTY_VALUE;
            
        } else if (value instanceof Double) {
            text = createIntegerText((Double) value);
            
        } else if (value instanceof Double[]) {
            // Each element is followed by a space, and the last space is cut before the brackets
            // are added; for example, {1.0, 2.0, Infinity} gives "1 2 inf " and then "[1 2 inf]".
            final Double[] doubleValues = (Double[]) value;
            final StringBuilder textBuilder = new StringBuilder();
            for (Double doubleValue : doubleValues) {
                textBuilder.append(createIntegerText(doubleValue));
                textBuilder.append(" ");
            }
            textBuilder.substring(0, textBuilder.length() - 1);
            text = "[" + textBuilder.substring(0, textBuilder.length() - 1) + "]";

        } else {
            assert false : "Unsupported type " + value.getClass().getSimpleName();
            text = "";
        }
        
        fIntegerVectorTextField.setText(text);
    }
    
    private static String createIntegerText(final Double doubleValue) {
        final String textValue;
        // Positive infinity is written as "inf". When parsed back, Double.valueOf rejects "inf"
        // and createDouble falls back to infinity, so the value round-trips.
        if (doubleValue.equals(Double.POSITIVE_INFINITY)) {
            textValue = INF;
            
        } else {
            // Grouping is turned off so that 1000 formats as "1000" rather than "1,000", which
            // would split into two tokens at the comma when parsed back.
            final NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setParseIntegerOnly(true);
            numberFormat.setGroupingUsed(false);
            textValue = numberFormat.format(doubleValue);
        }
        
        return textValue;
    }
    
    @Override
    public void commitEdit() {
        final Property property = getProperty();
        // convertToDoubleArray returns either the empty-value marker, a single Double or a Double
        // array; only the marker unsets the property.
        final Object valueObject = convertToDoubleArray(fIntegerVectorTextField.getText());
        if (EMPTY_VALUE.equals(valueObject)) {
            property.unsetValue();
        } else {
            property.setValue(valueObject);
        }
    }
    
    private static Object convertToDoubleArray(String numbersString) {
        if (numbersString == null) {
            return EMPTY_VALUE;
        }
        numbersString = numbersString.trim();
        if (numbersString.length() == 0) {
            return EMPTY_VALUE;
        }
        // Brackets, commas and spaces are all delimiters, and runs of them produce no empty
        // tokens, so "[1, 2 3]" gives 1.0, 2.0 and 3.0, while "[]" gives none.
        final StringTokenizer tokenizer = new StringTokenizer(numbersString, "[], ");
        final List<Double> doubleList = new ArrayList<Double>();
        while (tokenizer.hasMoreTokens()) {
            doubleList.add(createDouble(tokenizer.nextToken()));
        }
        final Object valueObject;
        // One token gives a plain Double rather than a one-element array, so "[4]" yields 4.0; no
        // tokens fall back to the empty marker.
        if (doubleList.size() > 1) {
            valueObject = doubleList.toArray(new Double[doubleList.size()]);
        } else if (doubleList.size() == 1) {
            valueObject = doubleList.get(0);
        } else {
            valueObject = EMPTY_VALUE;
        }
        return valueObject;
    }
    
    // Any token that is not a number is treated as infinity
    private static Double createDouble(final String doubleString) {
        // For example, "abc" and "inf" both become Double.POSITIVE_INFINITY, while "2.5" stays
        // 2.5.
        Double value;
        try {
            value = Double.valueOf(doubleString);
        } catch (final NumberFormatException e) {
            value = Double.POSITIVE_INFINITY;
        }
        return value;
    }

}
