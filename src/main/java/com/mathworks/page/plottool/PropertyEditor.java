/*
 * Shows a property panel for the current MATLAB graphics selection by switching cards in a
 * CardLayout, one card per panel key. Selection events, setObject and setObjects all go through
 * updateForSelectedObjects, which stores the selection in a shared field and waits for MATLAB to
 * be idle. It then resolves a panel key from the objects' class names or their nearest known
 * parent class. Next, on the event thread, it finds a cached panel or builds one by reflection
 * from a static registry of panel class names. A MatlabWorker checks the handles, hands them to
 * that panel and computes a title. Finally, back on the event thread, it shows the matching card
 * and sets the title.
 */
package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.panels.AbstractSeriesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.IPropertyPanel;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;
import com.mathworks.util.DebugUtils;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * @desc PropertyEditor is a GUI that allows the user to edit properties of HG objects.
 */
public class PropertyEditor extends AbstractPlotTool {
    
    // MATLAB class name -> property panel class name
    protected static final Hashtable<String, String> fClassToPanelClass = new Hashtable<>();

    // MATLAB class name -> property panel instance
    protected final Hashtable<String, IPropertyPanel> fClassToPanel = new Hashtable<>();

    // MATLAB class name -> switchable property names
    private static final HashMap<String, String[]> fGrapicClassToSwitchProps = new HashMap<>();

    // The LayoutManager for fCardPanel
    protected final CardLayout fCardLayout = new CardLayout();

    // The MJPanel that shows the correct propPanel depending upon the selected objects to edit.
    protected final MJPanel fCardPanel;

    {
        // Instance initializers run only after the superclass constructor returns, so fCardPanel
        // is still null during AbstractPlotTool's constructor but is set before constructorHelper
        // uses it.
        fCardPanel = new MJPanel(fCardLayout);
    }
    
    // The name of the PropertyEditor (for Desktop) and TITLE of the PlotEdit Property Editor
    protected static String NAME = "Property Editor";
    // Title used when nothing is selected.
    protected static String TITLE;
    static {
	try {
	    // Any failure in the lookup, such as a missing bundle or key, is caught, and TITLE falls
	    // back to NAME.
	    ResourceBundle bundle = ResourceBundle
		.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
	    TITLE = bundle.getString("title.PropertyEditor");
	} catch (Exception e) {
	    // Use default value.
	    TITLE = NAME;
	}		
    }
    /**
     * Static initializers run in textual order, so these titles are built after the static block
     * has set TITLE; declaring them above it would put a null TITLE into the strings.
     */
    public static String TITLE_NO_SELECTION = TITLE +  " - " +
		PropertyEditorResources.getBundle().getString("title.nothingselected");
    // The title used when one object is selected is a java.text.MessageFormat.
    // The single object is brought in as an argument.
    public static String TITLE_ONE_SELECTION = TITLE + " - {0}";

    // Title used when multiple objects are selected at the same time
    public static String TITLE_MULTI_SELECTION = TITLE + " - " +
        PropertyEditorResources.getBundle().getString("title.multipleobjects");

    // This flag controls whether the data sources are shown in series prop panels.
    private boolean fShowDataSources = true;

    // This flag controls whether the plot type is shown in axes prop panels.
    private boolean fShowPlotType = true;

    // This flag controls visibility of the inspector button in series property panels.
    private boolean fShowInspectorButton = true;

    // This flag controls visibility of the refresh button in property panels.
    private boolean fShowRefreshDataButton = true;

    // This flag controls whether the z-axis controls are shown in axes prop panels.
    private boolean fShowZAxisControls = true;
    
    /**
     * Creates a generic PropertyEditor.
     */
    public PropertyEditor() {
        super();
        // Shared setup for every constructor; it registers panel classes, builds the
        // switch-property defaults, creates the none card and installs the card panel.
        constructorHelper();
    }
    
    /**
     * Creates a generic property editor with a state node.
     */
    public PropertyEditor(SimpleElement node) {
        super(node);
        constructorHelper();
    }
    
    public PropertyEditor(String clientName, Desktop dock) {
        super(clientName, dock);
        constructorHelper();
    }


   /**
    * PropertyEditor as Desktop docking client constructor.
    * Add the property editor as a dockable component on the desktop.
    * @param dt      Desktop object
    * @param groupName access string for Desktop client
    */
    public static Component addAsDesktopClient(final Desktop dt,
                                                final String groupName) {
        // Carries the client created on the event thread back to the calling thread.
        final AtomicReference propEditor = new AtomicReference();

        // Already on the event thread: create the client directly, since invokeAndWait may not be
        // called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return utAddAsDesktopClient(dt, groupName);
        }

        // Run on the EDT and wait so the result can be returned synchronously.
        Runnable runner = new Runnable() {
                public Object iReturnObj;

                public void run() {
                    propEditor.set(utAddAsDesktopClient(dt, groupName));
                }
            };

        try {
            // Blocks until the runnable has run, so the reference is filled before get is called.
            SwingUtilities.invokeAndWait(runner);
            return (Component) propEditor.get();
        } catch (Exception e) {
            // An interrupt, or an exception thrown while creating the client, makes the caller
            // receive null rather than a component.
            return null;
        }
    }

    /**
     * Private, unguarded version of addAsDesktopClient.
     *
     * @param desktop      Desktop object
     * @param groupName access string for Desktop client
     * @return instance of Property Editor added to desktop
     */
    private static Component utAddAsDesktopClient(Desktop desktop,
                                                   String groupName) {
        // Reuses a client already registered under this name and group, so repeated calls do not
        // add a second editor to the desktop.
        Component client = desktop.getClient("Property Editor", groupName);

        if (client == null) {
            // Only reached when the desktop has no such client; the new editor is added with its
            // initial location and not locked.
            client = new PropertyEditor(groupName, desktop);
            desktop.addClient(client, "Property Editor", false,
                              DTLocation.create("S"), // initial location
                              false); // locked?
        }

        return client;
    }

    /**
     * Default switchable properties for the five series classes listed here; other classes get
     * null from getSwitchPropMapping unless a mapping is added with putSwitchPropMapping.
     */
    private static void buildDefaultSwitchPropMapping() {
        putSwitchPropMapping("matlab_graphics_chart_primitive_Line", 
            new String[]{"LineWidth", "LineStyle", "Color", "MarkerEdgeColor", "MarkerFaceColor", "Marker", "MarkerSize", "Visible", "XDataSource", "YDataSource", "ZDataSource", "DisplayName"});
        putSwitchPropMapping("matlab_graphics_chart_primitive_Bar", 
            new String[]{"EdgeColor", "BarLayout", "BarWidth", "LineWidth", "LineStyle", "BaseValue", "ShowBaseLine", "DisplayName", "Visible", "FaceColor", "XDataSource", "YDataSource"});          
        putSwitchPropMapping("matlab_graphics_chart_primitive_Area", 
            new String[]{"EdgeColor", "LineWidth", "LineStyle", "BaseValue", "FaceColor", "DisplayName", "Visible", "XDataSource", "YDataSource"});                     
        putSwitchPropMapping("matlab_graphics_chart_primitive_Stem", 
            new String[]{"LineWidth", "LineStyle", "Color", "MarkerEdgeColor", "MarkerFaceColor", "Marker", "MarkerSize", "DisplayName", "Visible", "BaseValue", "ShowBaseLine", "YDataSource", "XDataSource", "ZDataSource"});   
        putSwitchPropMapping("matlab_graphics_chart_primitive_Stair", 
            new String[]{"LineWidth", "LineStyle", "Color", "MarkerEdgeColor", "MarkerFaceColor", "Marker", "MarkerSize", "DisplayName", "Visible", "YDataSource", "XDataSource"});
    }
    
    /**
     * Runs once per construction and writes to the static maps each time; repeated registrations
     * simply overwrite entries with the same values.
     */
    private void constructorHelper() {
        setName(NAME);
        setClientName(NAME);
        setShortTitle(TITLE);

        // Set cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));        
        
        // Register property panel classes for graphics types.
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.FigurePropPanel", "figure", "matlab_ui_Figure");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel", "axes", "matlab_graphics_axis_Axes");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LineSeriesPropPanel", "graph2d_lineseries", "matlab_graphics_chart_primitive_Line");    
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.AreaSeriesPropPanel", "specgraph_areaseries", "matlab_graphics_chart_primitive_Area");                       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.BarSeriesPropPanel", "specgraph_barseries", "matlab_graphics_chart_primitive_Bar");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.StairSeriesPropPanel", "specgraph_stairseries", "matlab_graphics_chart_primitive_Stair");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.StemSeriesPropPanel", "specgraph_stemseries", "matlab_graphics_chart_primitive_Stem");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.SurfaceChartPropPanel", "graph3d_surfaceplot", "matlab_graphics_chart_primitive_Surface");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScatterGroupPropPanel", "specgraph_scattergroup", "matlab_graphics_chart_primitive_Scatter");      
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ContourGroupPropPanel", "specgraph_contourgroup", "matlab_graphics_chart_primitive_Contour");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.QuiverGroupPropPanel", "specgraph_quivergroup", "matlab_graphics_chart_primitive_Quiver");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.PatchPropPanel", "patch", "matlab_graphics_primitive_Patch");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.RectanglePropPanel", "rectangle", "matlab_graphics_primitive_Rectangle");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ArrowPropPanel", "scribe_arrow", "matlab_graphics_shape_Arrow");      
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScribeLinePropPanel", "scribe_line", "matlab_graphics_shape_Line");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.DoubleArrowPropPanel", "scribe_doublearrow", "matlab_graphics_shape_DoubleEndArrow");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.TextArrowPropPanel", "scribe_textarrow", "matlab_graphics_shape_TextArrow");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.TextboxPropPanel", "scribe_textbox", "matlab_graphics_shape_TextBox");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScribeRectPropPanel", "scribe_scriberect", "matlab_graphics_shape_Rectangle");        
        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ErrorbarSeriesPropPanel", "specgraph_errorbarseries", "matlab_graphics_chart_primitive_ErrorBar");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LightPropPanel", "light", "matlab_graphics_primitive_Light");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScribeEllipsePropPanel", "scribe_scribeellipse", "matlab_graphics_shape_Ellipse");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ImagePropPanel", "image", "matlab_graphics_primitive_Image");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.TextPropPanel", "text", "matlab_graphics_primitive_Text");    
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.UIPanelPropPanel", "uipanel", "matlab_ui_container_Panel");                
     
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.UIControlPropPanel", "uicontrol", "matlab_ui_control_UIControl");        
        // The "other" key matters beyond uitables. choosePropPanelKey returns it for mixed or
        // unresolved selections, and makePanel loads its class when a registered panel class
        // cannot be found.
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel", "uitable", "matlab_ui_control_Table", "root", "other", 
            "matlab_graphics_animation_AnimatedLine", 
            "javahandle_withcallbacks.com.mathworks.hg.peer.UitablePeer", 
            "matlab_graphics_chart_primitive_Histogram",
            "matlab_graphics_chart_primitive_categorical_Histogram",
            "matlab_graphics_chart_primitive_Histogram2");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel", "line", "graph2d_functionline", "graph2d_constantlineseries", "matlab_graphics_chart_primitive_ConstantLine", 
            "matlab_graphics_chart_primitive_FunctionLine","matlab_graphics_primitive_Line");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.SurfacePropPanel", "surface", "matlab_graphics_primitive_Surface");        
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LegendPropPanel", "scribe_legend", "matlab_graphics_illustration_Legend");       
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ColorbarPropPanel", "scribe_colorbar", "matlab_graphics_illustration_ColorBar");        
        // The "none" key backs the empty-selection card that several methods show.
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.NonePropPanel", "none");
        registerGraphicsToPropPanel("com.mathworks.toolbox.timeseries.UITsPanelPropPanel", "tsguis_uitspanel");
        // Filling the defaults here means getSwitchPropMapping finds a non-empty map after any
        // editor has been built.
        buildDefaultSwitchPropMapping();
        
        // Create the "none" panel
        makePanel("none");        //$NON-NLS-1$
        
        // Add the card panel to the layout
        setLayout(new BorderLayout());
        add(fCardPanel, BorderLayout.CENTER);
        
        // Set a thin border
        setBorder(BorderFactory.createEtchedBorder());
        
        fCardLayout.show(fCardPanel, "none");
    }
    
    public void setTitle(String newTitle) {
        super.setTitle(newTitle);
    }
    
    /**
     * Stops listening to the old figure's selection, then shows the none card and resets the title
     * on the event thread.
     */
    protected void respondToNullFigure() {
        // No handles are selected.
        if(fSelectionMgr!=null) {
            // Removing the listener keeps selection events from the previous figure from reaching
            // updateForSelectedObjects.
            fSelectionMgr.removeMatlabSelectionListener(selectionLsnr);
	}

        // Display nothing and reset the title.
        final Runnable updater = new Runnable() {
                public void run() {
		    // Show "none" CARD in CARDPANEL
		    if(fCardLayout!=null && fCardPanel!=null) {
			fCardLayout.show(fCardPanel, "none");  //$NON-NLS-1$
		    }
		    
		    setTitle(TITLE);
                }
            };
	// Posted rather than run directly because this may be called off the event thread and touches
	// Swing components.
	SwingUtilities.invokeLater(updater);
    }
    
    /**
     * Attaches the listener to the new figure's selection manager and shows that figure's current
     * selection straight away, instead of waiting for the next selection event.
     */
    protected void respondToDifferentFigure() {
        Vector selObjs = null;

        if(fSelectionMgr!=null) {
            // Add Matlab Selection Listener to the Matlab Selection Model of the current Figure.
            fSelectionMgr.addMatlabSelectionListener(selectionLsnr);
            // Get the current selected objects from the SelectionModel of the current figure.
            selObjs = fSelectionMgr.getSelectedObjects();
        }

        //If we have selections, update property panels asynchronously.
        if(selObjs!=null && !selObjs.isEmpty()) {
            // Goes through the same idle-MATLAB path as selection events, so the cards change
            // asynchronously.
            updateForSelectedObjects(selObjs);
        } 
        // Display nothing if no objects are selected.
        else {
            if(fCardLayout!=null && fCardPanel!=null) {
                final Runnable updater = new Runnable() {
                        public void run() {
			    // Show "none" CARD in CARDPANEL
			    fCardLayout.show(fCardPanel, "none");  //$NON-NLS-1$
                        }
                    };
                SwingUtilities.invokeLater(updater);
            }
        }
    }
    
    /**
     * The flag is written inside the setter's event-thread runnable, so this returns the old value
     * until that runnable has run.
     */
    public boolean isShowDataSources() {
        return fShowDataSources;
    }
    
    /**
     * Updates only panels already in fClassToPanel; panels created later are not touched here, and
     * makePanel just hands them this editor.
     */
    public void setShowDataSources(final boolean showDataSources) {
        final Runnable updater = new Runnable() {
            public void run() {
                // Set flag.
                fShowDataSources = showDataSources;
                // Update property panels.
                Enumeration e = fClassToPanel.elements();
                while(e.hasMoreElements()) {
                    IPropertyPanel propPanel = (IPropertyPanel)e.nextElement();
                    // Only series panels have a data-source section; other panel types are
                    // skipped.
                    if(propPanel instanceof AbstractSeriesPropPanel) {
                        ((AbstractSeriesPropPanel)propPanel).setShowDataSources(showDataSources);
                    }
                }
                // Revalidates because showing or hiding sections changes the panels' preferred
                // sizes.
                revalidate();
            }
        };
        SwingUtilities.invokeLater(updater);
    }
    
    public boolean isShowPlotType() { 
        return fShowPlotType;
    }
    
    public boolean isShowInspectorButton() {
        return fShowInspectorButton;
    }
    
    /**
     * Applies to every cached PropertyPanel on the event thread. Panels that do not extend
     * PropertyPanel keep their current button state.
     */
    public void setShowInspectorButton(final boolean showInspectorButton) { 
        final Runnable updater = new Runnable() {
                public void run() {
                    // Set flag.
                    fShowInspectorButton = showInspectorButton;
                    // Update property panels.
                    Enumeration e = fClassToPanel.elements();
                    while(e.hasMoreElements()) {
                        IPropertyPanel propPanel = (IPropertyPanel)e.nextElement();
                        if(propPanel instanceof PropertyPanel) {
                            ((PropertyPanel)propPanel).setShowInspectorButton(showInspectorButton);
                        }
                    }
                    revalidate();
                }
            };
        SwingUtilities.invokeLater(updater);
    }
    
    public boolean isShowRefreshDataButton() {
        return fShowRefreshDataButton;
    }
    
    /**
     * Same pattern as setShowInspectorButton: set the flag and push it to cached PropertyPanel
     * instances on the event thread.
     */
    public void setShowRefreshDataButton(final boolean showRefreshDataButton) { 
        final Runnable updater = new Runnable() {
                public void run() {
                    // Set flag.
                    fShowRefreshDataButton = showRefreshDataButton;
                    // Update property panels.
                    Enumeration e = fClassToPanel.elements();
                    while(e.hasMoreElements()) {
                        IPropertyPanel propPanel = (IPropertyPanel)e.nextElement();
                        if(propPanel instanceof PropertyPanel) {
                            ((PropertyPanel)propPanel).setShowRefreshDataButton(showRefreshDataButton);
                        }
                    }
                    revalidate();
                }
            };
        SwingUtilities.invokeLater(updater);
    }
    
    public boolean isShowZAxisControls() {
        return fShowZAxisControls;
    }
    
    /**
     * Only AxesPropPanel instances receive this flag; the other panel types have no z-axis
     * controls.
     */
    public void setShowZAxisControls(final boolean showZAxisControls) {
        final Runnable updater = new Runnable() {
                public void run() {
                    // Set flag.
                    fShowZAxisControls = showZAxisControls;
                    // Update property panels.
                    Enumeration e = fClassToPanel.elements();
                    while(e.hasMoreElements()) {
                        IPropertyPanel propPanel = (IPropertyPanel)e.nextElement();
                        if(propPanel instanceof AxesPropPanel) {
                            ((AxesPropPanel)propPanel).setShowZAxisControls(showZAxisControls);
                        }
                    }
                    revalidate();
                }
            };
        SwingUtilities.invokeLater(updater);
    }
    
    public void setVisible(final boolean visible) {
        // Always apply visibility on the AWT event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            super.setVisible(visible);
        } else {
            // Off the event thread, this returns before the visibility has actually changed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Qualified super call, because a plain super inside the anonymous class would
                    // refer to Runnable's superclass rather than AbstractPlotTool.
                    PropertyEditor.super.setVisible(visible);
                }
            });
        }
    }
    
    /**
     * Wraps a single object as a one-element selection so it takes the same path as a multi-object
     * selection.
     */
    public void setObject(Object mcos) {
        Vector v = new Vector(1);
        v.add(mcos);
        updateForSelectedObjects(v);
    }
    
    public void setObjects(Object[] mcos) {
        Vector v = new Vector(mcos.length);
        
        // Add the objects.
        v.addAll(Arrays.asList(mcos));
        
        updateForSelectedObjects(v);
    }
    
    /**
     * Each identifier becomes a key for choosePropPanelKey; passing no identifiers registers
     * nothing.
     */
    public static void registerGraphicsToPropPanel(String fullClassName, String... identifiers) {
        for(String key : identifiers)
            fClassToPanelClass.put(key, fullClassName);
    }
    
    public static void putSwitchPropMapping(String mlClassString, String[] propertyNames) {
        fGrapicClassToSwitchProps.put(mlClassString, propertyNames); 
    }
    
    /**
     * Builds the defaults lazily only when the map is empty. A mapping added earlier through
     * putSwitchPropMapping therefore suppresses that build until an editor is constructed. Dots
     * become underscores, so "matlab.graphics.chart.primitive.Line" looks up
     * "matlab_graphics_chart_primitive_Line".
     */
    public static String[] getSwitchPropMapping(String mlClassString) {
        if(fGrapicClassToSwitchProps.isEmpty())
            buildDefaultSwitchPropMapping();
        
        return fGrapicClassToSwitchProps.get(mlClassString.replace('.', '_'));
    }
    
    /**
     * Returns the cached panel for the key, or builds one. It returns null for a null key and for
     * keys with no registered panel class.
     */
    private IPropertyPanel getPanelForObject_EventThread(String matlabClass) {
        if (fClassToPanel == null || matlabClass == null)
            return null;

        IPropertyPanel propPanel;
        // The lock makes the check-then-create step atomic, so two callers cannot both build a
        // panel for the same key.
        synchronized(fClassToPanel) {
            if (fClassToPanel.containsKey(matlabClass)) {
                propPanel = fClassToPanel.get(matlabClass);
            }
            else {
                propPanel = makePanel(matlabClass);
            }
        }
        
        return propPanel;
    }
    
    /**
     * Looks up the registered class name, loads it, and falls back to the "other" class if loading
     * fails. It then creates an instance with the no-argument constructor and caches it under
     * matlabClass, even when the fallback class was used.
     */
    private IPropertyPanel makePanel(final String matlabClass) {
        if (StringUtils.isBlank(matlabClass))
            return null;

        final String fullClassName = fClassToPanelClass.get(matlabClass);
        // Unregistered keys, including an empty parent key from choosePropPanelKey, yield no
        // panel, so the displayed card stays as it is.
        if(fullClassName==null)
            return null;
        
        Class clazz = null;
        try {
            clazz = Class.forName(fullClassName);
        }
        catch(ClassNotFoundException e) {
            assert DebugUtils.warning("Class " + fullClassName + " cannot be located");
        }
        if(clazz==null) {
            try {
                /*
                 * The registered prop panel class could not be loaded
                 * --> use the "other" prop panel as default.
                 */
                String otherClassName = fClassToPanelClass.get("other");
                assert otherClassName!=null;
                // The fallback panel is cached under the requested key, so later lookups for that
                // key reuse it without retrying the failed class.
                clazz = Class.forName(otherClassName);
            }
            catch(ClassNotFoundException e) {
                assert DebugUtils.outputException(e);
                return null;
            }

        }
        
        try {
            Object poNew = clazz.newInstance();
            // Panels must be both an IPropertyPanel and a Component, because the instance is added
            // to fCardPanel as a card.
            assert (poNew instanceof IPropertyPanel && poNew instanceof Component) :
            	(poNew==null) ? "null" : poNew.getClass().getName();
            
            final IPropertyPanel propPanel = (IPropertyPanel)poNew;
            
            // Add the object to the list.
            fClassToPanel.put(matlabClass, propPanel);
            
            // Associate the PropertyPanel with this PropertyEditor.
            propPanel.setPropertyEditor(this);
            
            // Add the PropertyPanel to the CardPanel.
            // Ensure that it is added on the event dispatch thread.
            SwingUtilities.invokeLater(
                    new Runnable() {
                    	public void run() {	                    	    
                    	    fCardPanel.add((Component)propPanel, matlabClass);
                    	}
                    });
            
            return propPanel;
        }
        catch(Exception e) {
            assert DebugUtils.outputException(e);
            // Instantiation failures, such as a missing no-argument constructor, return null and
            // nothing is cached.
            return null;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Functions that Manage Property Editor Panels
    ////////////////////////////////////////////////////////////////////////////
    
    /* 
     * Monitor selection change notifications from the selection manager and update
     * the Selected Object list accordingly
     */
    private final MatlabSelectionListener selectionLsnr = new MatlabSelectionListener() {
        // Overlays custom-panel objects onto the selection by index. For example, selected [a, b]
        // with custom [null, c] becomes [a, c]. This assumes both vectors line up position by
        // position.
        public void selectionChanged(MatlabSelectionEvent evt) {
            Vector selObjs = evt.getSelectedObjs();
            Vector customPanelObjs = evt.getSelectedCustomPanelObjs();
            
            if (customPanelObjs != null) {
                for (int i = 0; i < customPanelObjs.size(); i++) {
                    if (customPanelObjs.elementAt(i) != null)
                        selObjs.set(i, customPanelObjs.elementAt(i));
                }
            }
            
            // Update property panels.
            updateForSelectedObjects(selObjs);
        }
    };

    /**
     * The latest requested selection, shared between updateForSelectedObjects, the MATLAB-idle
     * step and the event-thread step; each step reads it when it runs.
     */
    private Vector fSelectedObjs;
    /**
     * One reusable runnable, so every idle callback reads whatever fSelectedObjs holds at that
     * moment rather than the vector of the call that queued it.
     */
    private final Runnable fUpdateMatlabRunnable = new UpdateObjectsMatlabRunnable();

    /**
     * A later call replaces the objects that a still-pending update will process. When MATLAB is
     * unavailable the vector is stored but no update is scheduled.
     */
    public void updateForSelectedObjects(Vector objs) {
        fSelectedObjs = objs;
        if (Matlab.isMatlabAvailable()) {
           Matlab.whenMatlabIdle(fUpdateMatlabRunnable); 
        }
    }

    private class UpdateObjectsMatlabRunnable implements Runnable {
        public void run() {
            updateForSelectedObjects_MatlabThread();
        }
    }

    /**
     * Runs from the idle callback. It computes the panel key, then moves to the event thread to
     * fetch or create the panel.
     */
    private void updateForSelectedObjects_MatlabThread() {

        // Determine the panel key for the selected objects
        final String matlabClass = choosePropPanelKey(fSelectedObjs);
        // Debug output goes to standard out only when the SelectionManager debug state is on.
        if(SelectionManager.getDebugState())
            System.out.println("S  PropertyEditor.updateForSelectedObjects_MatlabThread: panelKey = " + matlabClass);
        // Selection is empty; no objects can be handled.
        if (matlabClass == null)
            return;
        
        // Creating the panel and starting the worker happen on the event thread, because makePanel
        // and the card panel are Swing state.
        Runnable updater = new Runnable() {
                public void run() {
                    final IPropertyPanel fPanel = getPanelForObject_EventThread(matlabClass);
                    if(SelectionManager.getDebugState()) {
                        System.out.println("S  PropertyEditor.updateForSelectedObjects_MatlabThread: panel = " + fPanel);
                        System.out.println("S  PropertyEditor.updateForSelectedObjects_MatlabThread: fSelectedObjs = " + fSelectedObjs);                         
                    }
                    // Make sure that we have a fPanel and we have selected handles.
                    if (fPanel != null && fSelectedObjs != null) {
                        // Asynchronously assign new fPanel its selected objects.
                        new UpdateObjectsWorker(fPanel,
                            (Vector)fSelectedObjs.clone(),
                            matlabClass).start();
                    }
                }
        };

        // Posted, so the worker starts only after any card additions already queued by makePanel.
        SwingUtilities.invokeLater(updater);
    }

    /**
     * Splits the update into two steps: runOnMatlabThread sets the panel's objects and computes
     * the title, and runOnAWTEventDispatchThread switches the card and applies that title.
     */
    private class UpdateObjectsWorker extends MatlabWorker {

    	IPropertyPanel fPanel = null;
	    Vector fLocalSelObjects;
        String fTitle = null;
        String fPanelKey = null;
    	
    	public UpdateObjectsWorker(IPropertyPanel currPanel, Vector localSelObjects,
                                   String matlabClass) {
    	    fPanel = currPanel;
            fPanelKey = matlabClass;
            fLocalSelObjects = localSelObjects;
    	}

    	/**
    	 * Every element is cast to UDDObject, so the selection must hold only such objects. The
    	 * first invalid handle clears the panel and redirects to the none card, leaving fTitle
    	 * unset.
    	 */
    	public Object runOnMatlabThread() {
            if(SelectionManager.getDebugState())
                System.out.println("S  PropertyEditor.UpdateObjectsWorker: fPanel = " + fPanel);
    	    // Synchronously assign new fPanel its selected handles.
            if ( fPanel != null ) {
                Iterator iter = fLocalSelObjects.iterator();
                while (iter.hasNext()) {
                    UDDObject obj = (UDDObject)(iter.next());                               
                    if (!(obj.isValid())) {
                        // kick out if one of the object is an invalid handle
                        fPanel.setObject(null);                                 
                        fPanelKey = "none";
                        return null;
                    }
                }
                // All handles are valid here, so the panel receives the whole snapshot as an
                // array.
                fPanel.setObject(fLocalSelObjects.toArray());
                // Empty is tested on the shared fSelectedObjs, while the one-object case is tested
                // on the worker's own snapshot.
                if (fSelectedObjs.isEmpty()) {     
                    fTitle = TITLE_NO_SELECTION;    
                } else if (fLocalSelObjects.size() == 1) {  
                    fTitle = convertBeanClassNameToTitle((fLocalSelObjects.get(0)).getClass().getName());    
                } else {
                    fTitle = TITLE_MULTI_SELECTION;
                }
    	    }
            return null;
    	}

    	public void runOnAWTEventDispatchThread(Object obj) {
            if(SelectionManager.getDebugState())
                System.out.println("S  PropertyEditor.UpdateObjectsWorker: fPanel = " + fPanelKey);
            // Shows the card named by fPanelKey, which is "none" after an invalid handle;
            // otherwise it is the key makePanel used when adding the panel.
            if(fCardLayout!=null && fCardPanel!=null && fPanelKey!=null) {
                fCardLayout.show(fCardPanel, fPanelKey);
                setTitle(fTitle);
            }
    	}
    }

    /**
     * Derives a readable name from a bean class name. For example,
     * "matlab_graphics_chart_primitive_LineBeanAdapter" is cut before "BeanAdapter", keeps "Line"
     * after the last underscore, and formats TITLE_ONE_SELECTION into TITLE + " - Line".
     */
    private static String convertBeanClassNameToTitle(String beanClassName) {
        if (beanClassName.contains("BeanAdapter")) {
            beanClassName = beanClassName.substring(0,beanClassName.indexOf("BeanAdapter"));
        }
        StringBuffer titleName;
        if (beanClassName.lastIndexOf('_') > -1) {
            titleName = new StringBuffer(beanClassName.substring(beanClassName.lastIndexOf('_')+1,beanClassName.length()));
        } else {
            titleName = new StringBuffer(beanClassName);    
        }
        // Capitalizes the first letter, so a name such as "line" with no underscore becomes
        // "Line".
        titleName.setCharAt(0,Character.toUpperCase(titleName.charAt(0)));
        return MessageFormat.format(TITLE_ONE_SELECTION, new Object[] {titleName});
    }
    
    // Hashtable of class names to parents names.
    private final Hashtable<String, String> classesAndParents = new Hashtable<String, String>();
    
    /**
     * For example, two Line objects yield the Line key, while a Line plus an Axes yields "other".
     * An empty vector yields null, which ends the update before any panel is chosen.
     */
    protected String choosePropPanelKey(Vector vc) {
        // When the selected objects have different panel keys, return 'other' key
        // or return the panel key shared by all of them.
        if(vc.isEmpty())
            return null;
        String bk = choosePropPanelKey(vc.get(0));
        if(vc.size()>1) {
            for(int i=1; i<vc.size(); i++) {
                if(!bk.equals(choosePropPanelKey(vc.get(i)))) {
                    return "other"; /* Return key corresponding to 'other' HG type */
                }
            }
        }
        return bk;
    }
    
    /**
     *  Choose an appropriate property panel key for given MATLAB object.
     */
    protected String choosePropPanelKey(Object obj) {
        String retKey = null;

        // Keeps the part of the runtime class name before "BeanAdapter", so a name of the form
        // XBeanAdapter is matched against the registered identifiers as X.
        String objClassName = obj.getClass().getName();
        objClassName = objClassName.substring(0, objClassName.indexOf("BeanAdapter"));
        
        // An exact match against a registered identifier wins without any MATLAB call.
        for (final String identifier : fClassToPanelClass.keySet()) {
            if (objClassName.equals(identifier)) {
                retKey = identifier;
                break;
            }
        }
        
        if(retKey == null) {
            String parentKey = null;
            if (this.classesAndParents.containsKey(objClassName)) {
                parentKey = this.classesAndParents.get(objClassName);
            } else {
                try {
                    // Asks MATLAB for the nearest registered ancestor class, then converts its
                    // dots to underscores so it matches the registry's key style.
                    parentKey = (String)Matlab.mtFeval("plottoolfunc", 
                        new Object[] {"getNearestKnownParentClass", obj}, 1);
                    // Only non-empty answers are cached. An empty answer is returned as the key
                    // itself, and makePanel then finds no panel for it.
                    if (parentKey.length() > 0) {
                        parentKey = parentKey.replace('.', '_');
                        classesAndParents.put(objClassName, parentKey);
                    }
                }   catch (Exception e) {
                    // On failure the error is reported, parentKey stays null and the object falls
                    // through to "other".
                    ErrorHandler.showJavaException("choosePropPanelKey", e);
                }

            }
            retKey = parentKey;
        }
        
        if(retKey==null)
            return "other";
        
        return retKey;
    }

    /**
     * Resolves filename against a "resources" folder beside this class's package. A blank name or
     * a missing resource gives a zero-size icon instead of null, so callers can use the result
     * directly.
     */
    public static ImageIcon makeImage(String filename) {
        if (StringUtils.isBlank(filename))
            return new EmptyIcon();

        URL url = PropertyEditor.class.getResource("resources/" + filename);
   
        if(url==null)
            return new EmptyIcon();
               
        return new ImageIcon(url);
        
    }

    // Icon with no size that paints nothing.
    private final static class EmptyIcon extends ImageIcon {
        public EmptyIcon() {}
        public int getIconHeight() {
            return 0;
        }

        public int getIconWidth() {
            return 0;
        }

        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {}
    }
}
