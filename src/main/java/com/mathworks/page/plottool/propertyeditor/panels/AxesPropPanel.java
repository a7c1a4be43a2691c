/*
 * Builds the property-editor panel for axes objects: a left-hand grid with title, color, grid and
 * box controls, and a tabbed pane holding X, Y and Z axis tabs and a font tab. setObject hands the
 * selection to this panel and to each sub-panel. It then checks for datetime or duration data on
 * the X and Y axes, which disables some axis controls. When MATLAB is available it queues
 * doTextSubPanelSetup, which fetches each axes' Title and X/Y/Z label objects and gives them to
 * the text sub-panels; a Reset listener re-runs the same task. AxesColorControl edits XColor,
 * YColor and ZColor together, and AutoModeListener re-reads limits after the auto box changes.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.hg.types.HGPoint;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.FontComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.LimitsControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

@SuppressWarnings("serial")

public class AxesPropPanel extends PropertyPanel {

    /**
     * Holds the X, Y and Z axis panels and then the font panel, in that order. setObject forwards
     * each selection to all four, and doTextSubPanelSetup scans the list for AxisPanel instances.
     */
    protected final Vector<PropertyPanel> fSubPanels = new Vector<PropertyPanel>();
    /**
     * Single-cell host for the title text control. Its object is the Title text objects set by
     * doTextSubPanelSetup, not the selected axes.
     */
    protected final TextObjectPanel fTitleSubPanel;
    /**
     * One dialog shared by all three axis panels; each Ticks button loads its panel's current
     * objects into it and launches it for that axis letter.
     */
    protected final TicksDialog fTicksDlg = new TicksDialog();
    protected final MJTabbedPane fTabbedPane;
    /**
     * Kept so that setShowZAxisControls can hide or show the Z grid box together with the Z tab.
     */
    protected final BooleanControl fZGridCtrl;

    private TextControl fTitleTF;
    /**
     * The X and Y panels are kept so that setDatetimeDurationWidgetsEnabled can reach them. Only
     * XTimePlotData and YTimePlotData are checked, so no Z panel field is needed.
     */
    private AxisPanel fXAxisPanel;
    private AxisPanel fYAxisPanel;
    /**
     * Handle returned by addResetListener for the current selection. It is null when no listener
     * was registered or registration failed, and it is deleted in MATLAB before the next
     * selection's listener replaces it.
     */
    private Object fAxesResetListener;
    /**
     * The Z tab is found, removed and reinserted by this component, so the same scroll pane must
     * be reused rather than rebuilt.
     */
    private MJScrollPane fZAxisScrollPane;
    /**
     * Passed to every control as the object name, and used as the prefix of label control names
     * such as "Axes.XLabel".
     */
    private final String OBJ_NAME = "Axes";
    
    /**
     * Keeps the component's minimum width but lowers its minimum height to zero, so the grid bag
     * rows of an axis tab can shrink below the component's usual minimum when the tab is short.
     */
    public static void zeroMinHeight(JComponent comp) {
        Dimension size = comp.getMinimumSize();
        size.height = 0;
        comp.setMinimumSize(size);
    }
    
    /**
     * Construct a new AxesPropPanel
     */
    public AxesPropPanel() {
        super();
        // The outer grid puts the properties panel in column 0 with weightx 0.3, the tabbed pane
        // in column 1 with weightx 0.7, and the button panel at gridx 5.
        setLayout(new GridBagLayout());
        
        fTitleSubPanel = new TextObjectPanel();

        // Edits the "String" property of the title objects, with this sub-panel as its cell editor
        // listener and multi-line editing on. Only its inner text component is wrapped in the
        // scroll pane and added.
        fTitleTF = new LatexEnabledTextControl("String", fTitleSubPanel, true, "Axes.Title");
        fTitleTF.setToolTipText("Title");
        fTitleTF.setWidth(90);
        JScrollPane sp = new JScrollPane(fTitleTF.fText);
        fTitleSubPanel.add(sp);
        // Must run after the title control exists, because it copies the control's preferred size;
        // setObject calls it again after each new selection.
        setTitleTextSize();
        
        ColorControl fBackgroundCR = new ColorControl(
                "Color", this, ColorPicker.NO_OPTIONS,
                ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString(
                        "ColorControl.caption.background"),OBJ_NAME);
        // The "AxisColor" name passed here is not used: the AxesColorControl constructor binds its
        // superclass to "XColor", and the control writes one value to all three axis colors.
        AxesColorControl fForegroundCR = new AxesColorControl(
                "AxisColor", this, OBJ_NAME);
        
        BooleanControl fBoxCntrl = new BooleanControl("Box", this,
                PropertyEditorResources.getBundle().getString(
                        "label.box"), OBJ_NAME);
        // Box maps checked and unchecked to Java booleans; the three grid boxes get the same
        // mapping below.
        fBoxCntrl.setTrueValue(true);
        fBoxCntrl.setFalseValue(false);
        
        BooleanControl fXGridCntrl = new BooleanControl("XGrid", this,
                "X", OBJ_NAME);        
        BooleanControl fYGridCntrl = new BooleanControl("YGrid", this, 
                "Y", OBJ_NAME);
        
        BooleanControl fZGridCntrl = new BooleanControl("ZGrid", this, 
                "Z", OBJ_NAME);
        fZGridCntrl.setTrueValue(true);
        fZGridCntrl.setFalseValue(false);
        
        fYGridCntrl.setTrueValue(true);
        fYGridCntrl.setFalseValue(false);
        fXGridCntrl.setTrueValue(true);
        fXGridCntrl.setFalseValue(false);
        // The Z grid control is also kept in a final field so that the Z axis controls can be
        // shown or hidden later.
        this.fZGridCtrl = fZGridCntrl;
        
        fTabbedPane = new MJTabbedPane();
        fTabbedPane.setName("AxesTabs");
        
        final AxisPanel XAxisPanel = new AxisPanel("X");
        final AxisPanel YAxisPanel = new AxisPanel("Y");
        final AxisPanel ZAxisPanel = new AxisPanel("Z");
        this.fXAxisPanel = XAxisPanel;
        this.fYAxisPanel = YAxisPanel;
        // The local is named like its type; from here on in the constructor "FontPanel" means this
        // instance.
        final FontPanel FontPanel = new FontPanel();
        
        // The order X, Y, Z, Font is relied on: setShowZAxisControls reinserts the Z tab at index 2.
        fSubPanels.addElement(XAxisPanel);
        fSubPanels.addElement(YAxisPanel);
        fSubPanels.addElement(ZAxisPanel);
        fSubPanels.addElement(FontPanel);
        
        

        // Each axis panel sits in a scroll pane that only scrolls vertically, so the panel's width
        // follows the tab while tall content scrolls. The font panel is added to its tab directly,
        // without a scroll pane.
        MJScrollPane xSP = new MJScrollPane(XAxisPanel);
        xSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        xSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        MJScrollPane ySP = new MJScrollPane(YAxisPanel);
        ySP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        ySP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        MJScrollPane zSP = new MJScrollPane(ZAxisPanel);
        zSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        zSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fZAxisScrollPane = zSP;

        
        // Each axis tab title fills the "label.axis" pattern with the axis letter as argument {0};
        // setShowZAxisControls must build the Z title the same way.
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString(
                "label.axis"), new Object[] {"X"}),
            xSP);

        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString(
                "label.axis"), new Object[] {"Y"}),
            ySP);

        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString(
                "label.axis"), new Object[] {"Z"}),
            zSP);

        fTabbedPane.addTab(PropertyEditorResources.getBundle().getString(
                "tab.font"),
            FontPanel);
        
        // need this because grid bag panels can't propagate minimum sizes
        protectSizeFromGridBag(fBackgroundCR);
        protectSizeFromGridBag(fForegroundCR);
        protectSizeFromGridBag(fBoxCntrl);
        protectSizeFromGridBag(fXGridCntrl);
        protectSizeFromGridBag(fYGridCntrl);
        protectSizeFromGridBag(fZGridCntrl);
        
        
        // These two constraint objects are reused and changed row by row, so each row inherits
        // every field set for an earlier row unless it is reset; for example, labels keep anchor
        // WEST from the colors row onwards.
        GridBagConstraints gbcSmallLabel = createLabelGBC();
        GridBagConstraints gbcSmallControl = createControlGBC();
        
        MJPanel propertiesPanel = new MJPanel(new GridBagLayout());

        // Title
        gbcSmallControl.gridy = 0;
        gbcSmallLabel.gridy = 0;
        gbcSmallLabel.anchor = GridBagConstraints.NORTHWEST;
        gbcSmallControl.anchor = GridBagConstraints.NORTHWEST;
        gbcSmallControl.fill = GridBagConstraints.BOTH;
        gbcSmallControl.weightx = 1.0;
        gbcSmallControl.weighty = 1.0;
        gbcSmallLabel.gridx = 0;
        propertiesPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.title")), gbcSmallLabel);
        gbcSmallControl.gridx = 1;
        propertiesPanel.add(fTitleSubPanel, gbcSmallControl);

        // Colors
        gbcSmallControl.gridy = 1;
        gbcSmallLabel.gridy = 1;
        gbcSmallLabel.anchor = GridBagConstraints.WEST;
        gbcSmallControl.fill = GridBagConstraints.NONE;
        gbcSmallControl.weightx = 0.0;
        gbcSmallControl.weighty = 0.0;
        // A 1x2 grid with a 5-pixel gap gives the background and foreground color buttons equal
        // widths.
        MJPanel ColorsPanel = new MJPanel(new GridLayout(1,2,5,0));
        ColorsPanel.add(fBackgroundCR);
        ColorsPanel.add(fForegroundCR);
        gbcSmallLabel.gridx = 0;
        propertiesPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.colors")), gbcSmallLabel);
        gbcSmallControl.gridx = 1;
        propertiesPanel.add(ColorsPanel, gbcSmallControl);

        // Grid
        gbcSmallControl.gridy = 2;
        gbcSmallLabel.gridy = 2;
        // The X, Y and Z grid boxes share one 1x3 row under a single "Grid" label.
        MJPanel GridPanel = new MJPanel(new GridLayout(1,3,0,0));
        GridPanel.add(fXGridCntrl);
        GridPanel.add(fYGridCntrl);
        GridPanel.add(fZGridCntrl);
        gbcSmallLabel.gridx = 0;
        propertiesPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.grid")), gbcSmallLabel);
        gbcSmallControl.gridx = 1;
        propertiesPanel.add(GridPanel, gbcSmallControl);

        // Box
        gbcSmallControl.gridy = 3;
        gbcSmallLabel.gridy = 3;
        gbcSmallLabel.gridx = 0;
        propertiesPanel.add(new MJLabel(
                PropertyEditorResources.getBundle().getString("label.box")), 
                    gbcSmallLabel);
        gbcSmallControl.gridy = 3;
        gbcSmallLabel.gridy = 3;
        gbcSmallControl.gridx = 1;
        propertiesPanel.add(fBoxCntrl, gbcSmallControl);

        // Add properties panel
        GridBagConstraints gbc = new GridBagConstraints();
        // The properties panel takes column 0 and fills its cell both ways.
        gbc.insets = new Insets(0,0,0,0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.3;
        gbc.weighty = 1.0;
        add(propertiesPanel, gbc);

        // Add axis tabs
        gbc = new GridBagConstraints();
        if ( PlatformInfo.isMacintosh() )
        {
            gbc.insets = new Insets(0,0,0,0);   // Mac: Offset from edge handled by scroller
        }
        else // assume !PlatformInfo.isMacintosh()
        {
            gbc.insets = new Insets(0,5,0,0);   // Win/Linux: Need small offset from edge
        }
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.7;
        // Spanning two rows lets the tabs reach beside whatever occupies row 1 of the outer grid.
        gbc.gridheight = 2;
        add(fTabbedPane, gbc);
        
        // Button panel
        GridBagConstraints gbcButtons = createButtonGBC();
        gbcButtons.gridx = 5;
        // The button panel comes from createButtonPanel and is placed with createButtonGBC's
        // constraints at gridx 5.
        add(createButtonPanel(), gbcButtons);
    }
    
   /**
    * Text control for title and label strings. It switches off one MATLAB warning around its
    * write, so that bad LaTeX markup in the text does not put warnings on the screen, and then
    * puts the warning back the way it was.
    */
   public static class LatexEnabledTextControl extends TextControl {
        public LatexEnabledTextControl() {
            super();
        }
     
        public LatexEnabledTextControl(String s, CellEditorListener l, boolean multi, String m) {
            super(s, l, multi, m);
        }
        
        public void setPropertyOnMATLABThread(Object[] objs, Object val) {
             
            // Turn off the warning so that it doesn't appear on the screen when there are
            // LaTeX markings that are bad
            String toggleState = null;
            try {
                // The warning call both turns the warning off and returns the earlier settings.
                // The nested indexing takes the earlier on/off string from that result. If
                // anything fails, the exception is swallowed and toggleState stays null, so no
                // restore is attempted later.
                Object obj = Matlab.mtFeval("warning", new Object[] {"off", "MATLAB:handle_graphics:exceptions:SceneNode"}, 1);
                obj = ((Object[])obj)[1];
                if (obj != null)
                    toggleState = (String) ((Object[])((Object[])obj)[0])[1];
            }
            catch (Exception ex) {
            }
    
            // The actual property write happens while the warning is off.
            super.setPropertyOnMATLABThread(objs, val);
            
            
            // Restore the previous warning state
            if (toggleState != null) {
                try {
                    // The pending graphics update is flushed first, so any warning raised while
                    // the new text is drawn comes while the warning is still off; the earlier
                    // state is restored only after that.
                    Matlab.mtFeval("drawnow", new Object[] {"update"}, 0);
                    Matlab.mtFeval("warning", new Object[] {toggleState, "MATLAB:handle_graphics:exceptions:SceneNode"}, 0);
                }
                catch (Exception ex) {
                    // A failed restore is only logged; the property write has already happened.
                    Log.log(ex.toString());
                }
            }         
         }
    }    

    /**
     * Sets the title host's minimum size to a width of 20 and the control's preferred height, and
     * its preferred size to the control's preferred size, so the grid bag keeps at least one
     * control height for the title row.
     */
    private void setTitleTextSize() {
        fTitleSubPanel.setMinimumSize(new Dimension(20, fTitleTF.getPreferredSize().height));
        fTitleSubPanel.setPreferredSize(fTitleTF.getPreferredSize());
    }
    
    /**
     * Control the visibility of panel controls related to the Z axis.
     */
    public void setShowZAxisControls(final boolean showZAxis) { 
        
        // Adding is skipped when the Z scroll pane is already in the tabs, so repeated calls with
        // true never create a duplicate tab.
        if (showZAxis) {
            if (fTabbedPane.indexOfComponent(fZAxisScrollPane) < 0) {
                final String zAxisLabel = MessageFormat.format(
                    PropertyEditorResources.getBundle().getString(
                        "label.axis"), new Object[] {"Z"});
                // The reinserted Z tab goes back to index 2, between the Y and Font tabs, in the
                // same scroll pane used in the constructor. The same "label.axis" pattern keeps
                // the title the same as at construction.
                fTabbedPane.insertTab(zAxisLabel, null, fZAxisScrollPane, null, 2);
            }
        }
        else {
            // The Z tab is found by its scroll pane, so nothing is removed when it is already gone.
            int zIndex = fTabbedPane.indexOfComponent(fZAxisScrollPane);
            if (zIndex >= 0) {
                fTabbedPane.removeTabAt(zIndex);
            }
        }
        // The Z grid box follows the tab. The Z axis panel stays in fSubPanels, so it still
        // receives each selection while its tab is hidden.
        fZGridCtrl.setVisible(showZAxis);
    }
    
    /**
     * Internal panel class used for title and labels.
     */
    private static class TextObjectPanel extends PropertyPanel {

        /**
         * A 1x1 grid makes the single text control fill the panel; the border is removed so the
         * host adds no frame of its own.
         */
        private TextObjectPanel() {
            setLayout(new GridLayout(1, 1));
            setBorder(null);
        }
    }

    /**
     * This function links the panels to the proper objects.
     * @param obj a reference to the object noting selection in the editor
     */
    public void setObject(final Object obj) {
        super.setObject(obj);
        // The datetime check runs before the sub-panels receive the object, so the X and Y panels
        // get their ignore flag first.
        setDatetimeDurationWidgetsEnabled(obj);
        for (PropertyPanel panel : fSubPanels) {
            panel.setObject(obj);
        }

        // Without MATLAB, neither the text sub-panels nor the Reset listener are set up; only the
        // forwarding above and the size update below take place.
        if (Matlab.isMatlabAvailable()) {
            // Text sub-panels are filled once MATLAB is idle. The same task is also registered for
            // each Reset event of the selection, so the title and labels are rebuilt after a
            // reset; the listener of the previous selection is deleted.
            Matlab.whenMatlabIdle(doTextSubPanelSetup);
            if (fAxesResetListener != null) {
                try {
                    // A failed delete is ignored, and the new selection's listener is registered
                    // anyway.
                    Matlab.mtFeval("delete", new Object[] {fAxesResetListener}, 0);
                } catch (Exception e) {
                }
            }
            // This can store null when registration fails; the next call then skips the delete.
            fAxesResetListener = addResetListener(obj, doTextSubPanelSetup);
        }
        setTitleTextSize();
    }
    
    /**
     * The flags are computed with MATLAB calls on the calling thread, and the ignore flags are
     * applied at once. The Swing enable and tooltip changes are posted to the event dispatch
     * thread, and the final locals carry the flags there.
     */
    private void setDatetimeDurationWidgetsEnabled(Object object) {
        final boolean xDatetimeDuration = isDateTimeDurationLine(object, "XTimePlotData");
        final boolean yDatetimeDuration = isDateTimeDurationLine(object, "YTimePlotData");
        fXAxisPanel.ignoreLimModeGet(xDatetimeDuration);
        fYAxisPanel.ignoreLimModeGet(yDatetimeDuration);
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            @Override 
            public void run(){
                fXAxisPanel.setDatetimeDurationEnabled(xDatetimeDuration);
                fYAxisPanel.setDatetimeDurationEnabled(yDatetimeDuration);
            }
        });
    }

    /**
     * Accepts either one object or an array: a non-array object fails the cast and is wrapped in a
     * one-element array. The method returns true at the first object for which the MATLAB helper
     * reports true. It returns false when none does, when the array is empty, or when any call
     * throws. A null object casts to a null array; the loop then throws, and the catch returns
     * false.
     */
    protected boolean isDateTimeDurationLine(Object object, String propertyName){
        boolean[] result;
        Object[] objArray;
        try {
            objArray = (Object[]) object;
        } catch (ClassCastException cc) {
            objArray = new Object[]{object};
        }
        try {
            for (Object obj : objArray) {
                result = (boolean[]) Matlab.mtFeval(
                        "matlab.graphics.internal.plottools.hasDatetimeDurationLines",
                        new Object []{obj, propertyName}, 1);
                if (result[0])
                    return true;
            }
        } catch (Exception e) {
            Log.log("Matlab.mtFeval 'hasDatetimeDurationLines' called failed.");
            return false;
        }
        return false;
    }
    
    
    /**
     * Registers the callback for the "Reset" event of the given object(s).
     * Returns the listener handle, or null if registration failed.
     */    
    public static Object addResetListener(Object obj, Runnable callback) {
        Object handle;
        try {
            // Both branches register the Runnable for the "Reset" event through plottoolfunc; only
            // the static type of obj differs. Any exception is swallowed, and the method returns
            // null.
            if (obj instanceof Object[])
                handle = Matlab.mtFeval("plottoolfunc", new Object[] {
                        "addEventListener", (Object[])obj, "Reset", callback  }, 1);
            else
                handle = Matlab.mtFeval("plottoolfunc", new Object[] {
                        "addEventListener", obj, "Reset", callback  }, 1);
            return handle;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads fObjects when it runs, not when it is queued, so a run that lands after a newer
     * selection works on that newer selection. A null selection clears the title and all three
     * label panels.
     */
    private Runnable doTextSubPanelSetup = new Runnable() {
        public void run() {
            if (fObjects == null) {
                fTitleSubPanel.setObject(null);
                for (PropertyPanel panel : fSubPanels ) {
                    if (panel instanceof AxisPanel) {
                        ((AxisPanel)panel).getTextObjectPanel().setObject(null);
                    }
                }
            }
            else {
                Vector<Object> vTitleObj = new Vector<Object>();
                Vector<Object> vXLabelObj = new Vector<Object>();
                Vector<Object> vYLabelObj = new Vector<Object>();
                Vector<Object> vZLabelObj = new Vector<Object>();
    
                // Only objects whose Java class name starts with one of these two prefixes are
                // treated as axes; anything else adds nothing. When one axes throws, the error is
                // shown and the loop goes on with the next object.
                for (Object obj : fObjects) {
                    String className = obj.getClass().getName();
                    if (className.startsWith("axes") || className.startsWith("matlab_graphics_axis_Axes")) {
                        try {
                            vTitleObj.add(getTextObjectFromAxes("Title", obj));
                            vXLabelObj.add(getTextObjectFromAxes("XLabel", obj));
                            vYLabelObj.add(getTextObjectFromAxes("YLabel", obj));
                            vZLabelObj.add(getTextObjectFromAxes("ZLabel", obj));
                        }
                        catch (Exception ex) {
                            ErrorHandler.showJavaException("AxesPropPanel.doTextSubPanelSetup", ex);
                        }          
                    }
                }        
                
                // With no axes among the objects, the title panel receives an empty array rather
                // than null.
                fTitleSubPanel.setObject(vTitleObj.toArray());
                
                // The font panel is skipped. Each axis panel gets the label list that matches its
                // letter, so X gets the XLabel objects.
                for (PropertyPanel panel : fSubPanels ) {
                    if (panel instanceof AxisPanel) {
                        AxisPanel ap = (AxisPanel)panel;
                        String axis = ap.getAxis();
                        if (axis.equals("X")) {
                            ap.getTextObjectPanel().setObject(vXLabelObj.toArray());
                        }
                        else if (axis.equals("Y")) {
                            ap.getTextObjectPanel().setObject(vYLabelObj.toArray());
                        }
                        else if (axis.equals("Z")) {
                            ap.getTextObjectPanel().setObject(vZLabelObj.toArray());
                        }
                    }
                }
            }
        }    
    };
    
    /**
     * Gets the named text property from MATLAB and converts it with javaGetHandles. Only the first
     * handle is returned. The result is null when the result is not an array or the array is
     * empty, and exceptions reach the caller.
     */
    private static Object getTextObjectFromAxes(String labelToGet, final Object axes) throws Exception {
        Object handles = Matlab.mtFeval("get", new Object[] {axes, labelToGet}, 1);
        handles = Matlab.mtFeval("javaGetHandles", new Object[] {handles}, 1);
    
        Object obj = null;
        if (handles instanceof Object[]) {
            Object[] objs = (Object[])handles;
            if (objs.length > 0) {
                obj = objs[0];   // Just return the first one
            }
        }
        return obj;
    }

    /**
     * One axis tab: label text, limits with an auto box, scale, location, reverse direction and a
     * ticks button. As an inner class it uses the outer panel's shared ticks dialog and object
     * name.
     */
    public class AxisPanel extends PropertyPanel {
        
        private String fAxis;
        /**
         * The host for this axis's label text control; doTextSubPanelSetup gives it the label
         * objects through getTextObjectPanel.
         */
        protected TextObjectPanel fLabelSubPanel;
        private BooleanControl fLimModeCntrl;
        private MJButton fTicksBtn;
        private ComboControl fScaleCntrl;
        
        /**
         * Panel for a specified axis.
         * @param axis the axis label ("X" or "Y" or "Z")
         */
        private AxisPanel(String axis) {
            super();

            fAxis = axis;
            
            // A custom grid bag layout lets only the label row take extra height; fTopComponent is
            // assigned below and must be set before the first layout.
            AxesGridBagLayout gridBagLayout = new AxesGridBagLayout();
            setLayout(gridBagLayout);
            
            setName("Axes" + axis + "AxisPanel");
           
            String labelObj = axis;
            String relLabelName = axis + "Label";
            
            fLabelSubPanel = new TextObjectPanel();
            fLabelSubPanel.setName(axis + "Panel"); 
            // Edits "String" on the label objects; for the X axis the control name is
            // "Axes.XLabel". It shows two rows.
            TextControl fLabelTF = new LatexEnabledTextControl("String", 
                    fLabelSubPanel, true, OBJ_NAME + "." + relLabelName);
            fLabelTF.setRows(2);
            fLabelTF.setToolTipText(relLabelName);
            fLabelSubPanel.add(fLabelTF);
            
            String limLabel = axis + "Lim";
            final LimitsControl fLimitsCntrl = new LimitsControl(limLabel, this, OBJ_NAME);
            
            String limModeLabel = limLabel + "Mode";
            // The "XLimMode" box, or the Y or Z one, writes 0 when checked and 1 when unchecked.
            // The listener on "chkBoxSelected" refreshes the limits shown after a change.
            fLimModeCntrl = new BooleanControl(limModeLabel,
                    this, 
                    PropertyEditorResources.getBundle().getString(
                            "label.auto"), OBJ_NAME);
            fLimModeCntrl.setTrueValue(0);
            fLimModeCntrl.setFalseValue(1);
            fLimModeCntrl.addPropertyChangeListener("chkBoxSelected",
                    new AutoModeListener(axis, fLimitsCntrl, this));

            String scaleLabel = axis + "Scale";
            fScaleCntrl = createMCOSAxisScaleControl(scaleLabel);
            
            String dirLabel = axis + "Dir";
            // The "XDir" box, or the Y or Z one, writes 0 when unchecked and 1 when checked.
            BooleanControl reverseCntrl = new BooleanControl(dirLabel, this,
                    PropertyEditorResources.getBundle().getString(
                           "label.reverse"), OBJ_NAME);
            reverseCntrl.setFalseValue(new Integer(0));
            reverseCntrl.setTrueValue(new Integer(1));
            
            fTicksBtn = new MJButton(PropertyEditorResources.getBundle().getString(
                    "button.ticks"));
            fTicksBtn.setName("Axes." + axis + "Ticks");
            fTicksBtn.setToolTipText(PropertyEditorResources.getBundle().getString(
                    "tooltip.ticks"));
            // The dialog gets this panel's objects at click time, so it always matches the current
            // selection.
            fTicksBtn.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    fTicksDlg.setObjects(fObjects);
                    fTicksDlg.launch(fAxis);
                }
            });
            // Narrows the ticks button's left and right margins by 10 pixels on Windows and 14 on
            // Mac; other platforms keep the default margins.
            Insets bargin = fTicksBtn.getMargin();
            if ( PlatformInfo.isWindows() )
            {
                fTicksBtn.setMargin(new Insets(bargin.top, bargin.left-10, bargin.bottom, bargin.right-10));
            }
            else if ( PlatformInfo.isMacintosh() )
            {
                fTicksBtn.setMargin(new Insets(bargin.top, bargin.left-14, bargin.bottom, bargin.right-14));
            }
            
            
            // The limits control's preferred width minus 10 is given to both the limits and scale
            // controls, so they line up. The label control's width of 10 is a small start; its row
            // fills both ways.
            int fTFWidth = fLimitsCntrl.getPreferredSize().width - 10;
            fLabelTF.setWidth(10);
            fLimitsCntrl.setWidth(fTFWidth);
            fScaleCntrl.setWidth(fTFWidth);
            
            setBorder(BorderFactory.createEmptyBorder(6,6,4,0));
            
            GridBagConstraints gbcLabel =
                    createLabelGBC();
            GridBagConstraints gbcControl =
                    createControlGBC();

            gbcLabel.insets = new Insets(0,0,0,0);  // Special insets for value control

            gbcControl.insets =
                    new Insets(PropertyPanel.VERT_SPACE, 4,
                            PropertyPanel.VERT_SPACE, 3);  // Special insets for value control

            // only first label, label textbox will accept space
            gbcControl.gridy = 0;
            gbcLabel.gridy = 0;
            gbcLabel.anchor = GridBagConstraints.NORTHWEST;
            gbcControl.fill = GridBagConstraints.BOTH;
            gbcControl.weightx = 1.0;
            gbcControl.weighty = 1.0;

            gbcControl.anchor = GridBagConstraints.WEST;
            
            // Label
            gbcLabel.gridx = 0;
            MJLabel axisLabel = new MJLabel(
                    MessageFormat.format(PropertyEditorResources.getBundle().getString(
                            "label.axislabel"), new Object[]{labelObj}));
            add(axisLabel, gbcLabel);
            
            gbcControl.gridx = 1;
            add(fLabelSubPanel, gbcControl);
            
            // This tells the custom layout which component should take the spare height.
            gridBagLayout.fTopComponent = fLabelSubPanel;  // Special case            
            
            // protect from gridBagLayout bug 
            protectSizeFromGridBag(axisLabel);
            
            // Limits
            gbcControl.gridy = 1;
            gbcLabel.gridy = 1;
            gbcLabel.anchor = GridBagConstraints.WEST;
            gbcControl.fill = GridBagConstraints.HORIZONTAL;
            gbcControl.weighty = 0.0;
            gbcLabel.gridx = 0;
            add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString(
                    "label.axislimits"), new Object[]{labelObj})), gbcLabel);
            gbcControl.gridx = 1;
            add(fLimitsCntrl, gbcControl);

            // Scale
            gbcControl.gridy = 2;
            gbcLabel.gridy = 2;
            gbcLabel.gridx = 0;
             MJLabel scaleLabel1 = new MJLabel(
                MessageFormat.format(PropertyEditorResources.getBundle().getString(
                            "label.axisscale"),
                    new Object[]{labelObj}));
             // Labels and controls below the label row get a zero minimum height, so a short tab
             // shrinks them instead of pushing content out.
             zeroMinHeight(scaleLabel1);
            add(scaleLabel1, gbcLabel);
            
            gbcControl.gridx = 1;
             zeroMinHeight(fScaleCntrl);
            add(fScaleCntrl, gbcControl);

            MJLabel locationLabel = new MJLabel(
                MessageFormat.format(PropertyEditorResources.getBundle().getString(
                       "label.location"),
                new Object[]{labelObj}));
            zeroMinHeight(locationLabel);            
            gbcControl.gridy = 4;
            gbcLabel.gridy = 4;
            gbcLabel.gridx = 0;
            add(locationLabel, gbcLabel);

            // Binds to "XAxisLocation", "YAxisLocation" or "ZAxisLocation", following the axis
            // letter.
            ComboControl fLocCntrl = createMCOSLocationControl(axis);
            
            gbcControl.gridy = 4;
            gbcControl.gridx = 1;
            zeroMinHeight(fLocCntrl);            
            add(fLocCntrl, gbcControl);
            
            // Third column

            // Ticks button
            gbcControl.gridx = 2;
            // The third column has zero horizontal weight and no fill, so the button and boxes
            // keep their preferred sizes while column 1 takes the width.
            gbcControl.weightx = 0.0;
            gbcControl.fill = GridBagConstraints.NONE;
            gbcControl.gridy = 0;
            zeroMinHeight(fTicksBtn);            
            add(fTicksBtn, gbcControl);

            // Auto Box
            gbcControl.insets =
                    new Insets(PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE - 3,
                            PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE - 3);  // Special insets for value control
            gbcControl.gridy = 1;
            zeroMinHeight(fLimModeCntrl);            
            add(fLimModeCntrl, gbcControl);
            
            // Reverse box
            gbcControl.gridy = 2;
            gbcControl.gridx = 2;
            zeroMinHeight(reverseCntrl);            
            add(reverseCntrl, gbcControl);
        }

        /**
         * When true, it disables the ticks button, the auto box and the scale combo, and adds the
         * disabled note to their tooltips. When false, it restores the plain ticks tooltip and
         * passes an empty suffix to the other two.
         */
        private void setDatetimeDurationEnabled(boolean duration){
            fTicksBtn.setEnabled(!duration);
            fLimModeCntrl.setEditorEnabled(!duration);
            fScaleCntrl.setEditorEnabled(!duration);
            if (duration) {
                fTicksBtn.setToolTipText(PropertyEditorResources.getBundle().getString(
                        "tooltip.ticks")+ " " + 
                        PropertyEditorResources.getBundle().getString(
                        "tooltip.DatetimeDurationDisabled")
                        );
                fLimModeCntrl.appendToolTipText(" " +
                        PropertyEditorResources.getBundle().getString(
                        "tooltip.DatetimeDurationDisabled"));
                fScaleCntrl.appendToolTipText(" " +
                        PropertyEditorResources.getBundle().getString(
                        "tooltip.DatetimeDurationDisabled"));
                
            } else {
                fTicksBtn.setToolTipText(PropertyEditorResources.getBundle().getString(
                        "tooltip.ticks"));
                fLimModeCntrl.appendToolTipText("");
                fScaleCntrl.appendToolTipText("");
            }
        }
          
        /**
         * Forwards the flag to the auto box's get handling, with true as the second argument;
         * setDatetimeDurationWidgetsEnabled calls it before the sub-panels receive the object.
         */
        private void ignoreLimModeGet(boolean ignore){
            fLimModeCntrl.setIgnoreGet(ignore, true);
        }

        private TextObjectPanel getTextObjectPanel() {
            return fLabelSubPanel;
        }

        protected ComboControl createMCOSAxisScaleControl(final String name) {
            CategoricalVariableComboControl cv = new CategoricalVariableComboControl(
                    name, this, OBJ_NAME);
            // The prototype value sizes the combo from the "value.linear" string instead of from
            // the current entries.
            cv.setPrototypeDisplayValue(
                    PropertyEditorResources.getBundle().getString(
                    "value.linear"));
            return cv;
        }

        protected ComboControl createMCOSLocationControl(String axis) {
            CategoricalVariableComboControl cv = new CategoricalVariableComboControl(
                    axis + "AxisLocation", this, OBJ_NAME);
            return cv;
        }

        public String getAxis() {
            return fAxis;
        }
    }
    
    private class FontPanel  extends PropertyPanel {
        
        private FontPanel() {       
            super();
            // The form goes in the NORTH region, so extra tab height stays empty below the four
            // font rows.
            setLayout(new BorderLayout());        
            setName("AxesFontPanel");
                
            // Font name 
            FontComboControl fFontNameCntrl = new FontComboControl("FontName", this, OBJ_NAME);
    
            // Font size 
            FontSizeControl fFontSizeCntrl = new FontSizeControl("FontSize", this, OBJ_NAME);

            // Font weight
            CategoricalVariableComboControl fFontWeightCntrl = new CategoricalVariableComboControl(
                    "FontWeight", this, OBJ_NAME);

            // Font angle
            CategoricalVariableComboControl fFontAngleCntrl = new CategoricalVariableComboControl(
                    "FontAngle", this, OBJ_NAME);    
 
            FormPanel formPanel = new FormPanel();
            formPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 4));
                    formPanel.addRow(PropertyEditorResources.getBundle().getString(
                            "label.fontname"), 
                                    fFontNameCntrl, 1);
                    formPanel.addRow(PropertyEditorResources.getBundle().getString(
                            "label.fontsize"),
                                fFontSizeCntrl, 0);
                    formPanel.addRow(PropertyEditorResources.getBundle().getString(
                            "label.fontweight"),
                                fFontWeightCntrl, 0);
                    formPanel.addRow(PropertyEditorResources.getBundle().getString(
                            "label.fontangle"),
                            fFontAngleCntrl, 0);
            add(formPanel, BorderLayout.NORTH);
        }
    }

    /**
     * Shows one color when XColor, YColor and ZColor all match, and writes the chosen color to all
     * three.
     */
    class AxesColorControl extends ColorControl {        
        /**
         * Records which of the three properties is being written, and is used only to name that
         * property in error messages.
         */
        private String fPropName;

        public AxesColorControl(String relPropName, CellEditorListener cl, String strObjName)  {
            super("XColor", cl,
                  ColorPicker.NO_OPTIONS,
                  ColorPicker.LINE_ICON,
                  PropertyEditorResources.getBundle().getString(
                          "ColorControl.caption.foreground"),
                  strObjName);
            fColor.setToolTipText(
                    PropertyEditorResources.getBundle().getString(
                    "tooltip.axescolor"));
        }           
        
        /**
         * Objects.deepEquals compares array values by content. For example, if XColor and YColor
         * are black and ZColor is red, tempValue is null and no single color is shown. setValue
         * always runs on the event dispatch thread, while the no-argument initialize runs on the
         * calling thread and may finish before the queued setValue.
         */
        public void initialize(Object bean, String property) {
            // Need to check if all axes colors are the same and only
            // display the color if they are
            PropertyDescriptor prptyD1 = BeanManager.getProperty(bean, "XColor");
            PropertyDescriptor prptyD2 = BeanManager.getProperty(bean, "YColor");
            PropertyDescriptor prptyD3 = BeanManager.getProperty(bean, "ZColor");

            // Get the property values
            final Object oPropValue1 = BeanManager.getPropertyValue(bean, prptyD1);
            final Object oPropValue2 = BeanManager.getPropertyValue(bean, prptyD2);
            final Object oPropValue3 = BeanManager.getPropertyValue(bean, prptyD3);

            // check if all axes have the same color, display value if they do
            final Object tempValue = (Objects.deepEquals(oPropValue1, oPropValue2) && Objects.deepEquals(oPropValue1, oPropValue3)) ?
                    oPropValue1 :
                    null;

            if (SwingUtilities.isEventDispatchThread()) {
                setValue(tempValue);
            }
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setValue(tempValue);
                    }
                });
            }
            
            initialize();
        }
        
        public void applyChanges(final Object[] objs) {
            // The displayed value is read on the calling thread before the work is queued, so the
            // runnable writes the value shown when the change was applied.
            final Object newXYZColorValue = getDisplayedValue();
            try {
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        for (Object obj : objs) {
                            final PropertyDescriptor prptyD1 = BeanManager.getProperty(obj, "XColor");
                            final PropertyDescriptor prptyD2 = BeanManager.getProperty(obj, "YColor");
                            final PropertyDescriptor prptyD3 = BeanManager.getProperty(obj, "ZColor");
                            // Set the property value
                            fPropName = "XColor";
                            // For each object, the same value goes to XColor, then YColor, then
                            // ZColor; fPropName is updated just before each write.
                            BeanManager.setPropertyValue(obj, prptyD1, newXYZColorValue);
                            fPropName = "YColor";
                            BeanManager.setPropertyValue(obj, prptyD2, newXYZColorValue);
                            fPropName = "ZColor";
                            BeanManager.setPropertyValue(obj, prptyD3, newXYZColorValue);
                        }
                    }
                });
            }
            catch (Exception ex) {
                // When the caught exception wraps a RuntimeException, that cause is reported
                // instead of the wrapper.
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")", (Exception)cause);
                }
                else {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropName + "\")", ex);
                }
            }
        }
    }
  
    /**
     * A grid bag layout that gives spare height to the label row unless sharing the height among
     * the other rows would make that row smaller.
     */
    private class AxesGridBagLayout extends GridBagLayout {    
        
        // This is the label, label textbox
        private Component fTopComponent;
        
        /**
         * For example, if the label row is 120 pixels after the first pass and 90 after the
         * second, the first pass's weights are applied again and laid out. If the second pass
         * leaves it at 120 or more, the second pass's weights stay.
         */
        public void arrangeGrid(Container parent) {
            // We need to set "only" the first component's (label, label TF)
            // weightY to 1 (since we wants to accept the space), and keep
            // the others weightY as 0 (they should use the space they need only).  
            // Therefore, we set the first row's weightY = 1, and then we set 
            // the others weightY = 0, and re-arrangeGrids.  If the height of the first
            // row decrease, we know that need readjust the gridbag constraint.
            // (GridBagLayout allows the component to resize themselves to half
            // of their preferred height even if the weightY = 0)

            // First pass:  0.0 on everything but first component
            applyConstraintWeights(parent, 1.0, 0.0);
            super.arrangeGrid(parent);
            int savedHeight = getFirstRowHeight();
            
            // Second pass:  1.0 on everything but first component
            applyConstraintWeights(parent, 0.0, 1.0);
            super.arrangeGrid(parent);
            int newHeight = getFirstRowHeight();
            
            if (newHeight < savedHeight) {                
                applyConstraintWeights(parent, 1.0, 0.0);    
                super.arrangeGrid(parent);
            }    
        }       
        
        private int getFirstRowHeight() {
            // Index 1 of the layout dimensions holds the row heights, so this is the height of row
            // 0 from the latest arrangement.
            return getLayoutDimensions()[1][0];
        }
        
        /**
         * GridBagLayout.getConstraints returns copies, so changes to these objects only take
         * effect through setConstraints.
         */
        private GridBagConstraints [] getAllConstraints(final Container parent) {
            Component comps[] = parent.getComponents();
            GridBagConstraints [] gbcs = new GridBagConstraints[comps.length];
            for (int i = 0; i < comps.length; i++) {
                gbcs[i] = getConstraints(comps[i]);
            }
            return gbcs;
        }

        /**
         * Sets every component's weighty to leftY and then gives fTopComponent topY. Each call
         * also resets the top component's minimum size to 20 by 30.
         */
        private void applyConstraintWeights(final Container parent, double topY, double leftY) {
            Component comps[] = parent.getComponents();
            GridBagConstraints [] a_gbcs = getAllConstraints(parent);
            
            // Set all weights to leftY
            for (int i = 0; i < a_gbcs.length; i++) {
                a_gbcs[i].weighty = leftY;
                setConstraints(comps[i], a_gbcs[i]);
            }
            
            // Except the label, label tf
            fTopComponent.setMinimumSize(new Dimension(20, 30));
            GridBagConstraints gbcs = getConstraints(fTopComponent);
            gbcs.weighty = topY;
            setConstraints(fTopComponent, gbcs);
        }
    }

    /**
     * Refreshes the limits shown for one axis. It reads the limits of every selected axes on the
     * MATLAB thread, and then shows either the one shared value or the mixed marker in the limits
     * control.
     */
    private class AutoModeListener extends MatlabWorker implements PropertyChangeListener {
        String axis;
        LimitsControl limCntrl;
        AxisPanel axPanel;

        public AutoModeListener(String axis, LimitsControl limCntrl, AxisPanel axPanel) {
            this.axis = axis;
            this.limCntrl = limCntrl;
            this.axPanel = axPanel;
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            // Events whose new value equals the old value cause no MATLAB call.
            if (evt.getNewValue().equals(evt.getOldValue()))
                return;
                
            updateLimits();
        }

        //update the limits display
    
        private void updateLimits(){
            // The worker is started from a posted queue event, not inside the property change
            // callback.
            QueueEvent.postQueueEvent(new QueueEvent(){
                public void dispatch() {
                    AutoModeListener.this.start();
                }
            });
        }
        
        /**
         * Reads the axis panel's current objects and asks MATLAB for "XLim", "YLim" or "ZLim" of
         * each axes. Each result is stored as a point with x set to the first limit and y to the
         * second. The HashSet keeps distinct points under HGPoint's equality.
         */
        public Set<HGPoint> runOnMatlabThread() throws Exception {       
            Object obj[] = axPanel.fObjects;
            final Set<HGPoint> fLimitsSet = new HashSet<HGPoint>();
            for (Object handle : obj) {
                String className = handle.getClass().getName();
     
                if (className.startsWith("axes") || className.startsWith("matlab_graphics_axis_Axes")) {
                    try {
                        Object lim;
                        
                        lim = Matlab.mtFeval("get", new Object[] {handle, axis + "Lim"}, 1);
                        
                        double limits[];
                        limits = (double[])lim;
            
                        final HGPoint limitsPoint = new HGPoint(); 
                           
                        limitsPoint.setX(limits[0]);
                        limitsPoint.setY(limits[1]);
                        fLimitsSet.add(limitsPoint);
                    }
                    catch (Exception ex) {
                            ErrorHandler.showJavaException("", ex);
                    }       
                }
            }
            return fLimitsSet;
        }
        
        /**
         * For example, two axes with XLim [0 10] and [0 5] give two points and show MIXED_VALUES.
         * One point is shown as it is, and an empty set or a null result leaves the display
         * unchanged.
         */
        public void runOnAWTEventDispatchThread(Object result) {
            if ( result == null ) return;
            Set<HGPoint> fLimitsSet = (Set<HGPoint>)result;
            if (fLimitsSet.size() > 1)
                    limCntrl.setDisplayedValue(PropertyControl.MIXED_VALUES);
            else if (fLimitsSet.size() == 1)
                for (final HGPoint limits : fLimitsSet)
                    limCntrl.setDisplayedValue(limits);
        }
    }
}
