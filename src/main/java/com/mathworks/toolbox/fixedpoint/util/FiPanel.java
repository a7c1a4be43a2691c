/*
 * Builds a form that takes a value as text plus a nested numeric-type sub-panel, and turns both
 * into the argument map from which the base class writes the call text. The value is always the
 * first positional argument. A positional part from the sub-panel is appended to it, and the
 * sub-panel's named settings follow.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.mwswing.MJLabel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;

public class FiPanel
    extends FixedPointFunctionAbstractPanel
{
    public static final String VALUE_FIELD_NAME = "ValueTextField";

    private NumericTypePanel fNumerictypePanel;
    private TextWidget fDataTextField;
    
    public FiPanel()
    {
        getComponent().setName("FiPanel");
        initComponents();
    }
   
    public String getFunctionName()
    {
        return "fi";
    }

    public Map<String, String> getParameterMap()
    {
        // An empty key marks an unnamed (positional) argument
        Map<String, String> parameterMap = new LinkedHashMap<String, String>();
        parameterMap.put("", fDataTextField.getText());
        
        Map<String, String> paramMap = fNumerictypePanel.getParameterMap();
        // Merging into the same empty key keeps a single positional entry. For value 3 and
        // sub-panel positional X, the entry becomes "3, X". Removing the key before putAll stops
        // that call from replacing the merged text with X alone.
        if(paramMap.keySet().contains(""))
        {
            parameterMap.put("",
                             parameterMap.get("") + ", "
                             + paramMap.get(""));
            
            paramMap.remove("");
        }
        
        parameterMap.putAll(paramMap);
        
        return parameterMap;
    }

    public String getHelpFunction()
    {
        return "ref/fi.html";
    }

    protected void updateComponents()
    {
        // Only the sub-panel has controls that depend on other choices, so refreshing means
        // delegating to it.
        fNumerictypePanel.updateComponents();
    }

    public void initializePanel(FixedPointFunctionInterface fpfi)
    {
        // The sub-panel receives the parent first. The base call then stores it and runs
        // updatePanel, which reaches the sub-panel again through updateComponents.
        fNumerictypePanel.initializePanel(fpfi);
        super.initializePanel(fpfi);
    }
    
    private void initComponents()
    {
        fNumerictypePanel = new NumericTypePanel(NumericTypePanel.ParamValueMode.CONDENSED, true);
        fDataTextField = new TextWidget("", VALUE_FIELD_NAME, false);

        fNumerictypePanel.getComponent().setBorder(BorderFactory.createTitledBorder("numerictype"));
        
        MJLabel hintLabel = new MJLabel(FixedPointMenuAction.BUNDLE.getString("valueHint"));
        hintLabel.setName("FiNTPanelHintLabel");
        // The hint is drawn two points smaller than the label's current font.
        hintLabel.setFont(hintLabel.getFont().deriveFont(hintLabel.getFont().getSize() - 2f));

        MJLabel valuePrompt = new MJLabel(FixedPointMenuAction.BUNDLE.getString("valuePrompt"));
        valuePrompt.setName("FiNTPanelValuePrompt");
        
        addComponentPair(valuePrompt, fDataTextField.getComponent());
        // A blank label fills column 0 so the hint lines up under the value field in column 1. The
        // sub-panel then takes a full row below.
        addComponentPair(new MJLabel(""), hintLabel);
        addComponent(fNumerictypePanel.getComponent());
   }
}
