/*
 * Builds the colormap editor's Swing window and passes user input to a CMEditor, whose model
 * (getModel) and MATLAB queue (getMatlabQue) do the actual work. Menu actions, the four buttons,
 * the interpolation combo, the immediate-apply checkbox and the two limit fields each send their
 * events to inner listener classes that call into the editor. The model pushes state back through
 * public setters such as setFeedbackText, setColorLimitsText and setInterpModeCombo, several of
 * which post their work to the event dispatch thread when called from another thread. The static
 * sImmediateApply carries the immediate-apply choice from one frame to the next. Closing goes to
 * MATLAB through close(), while dispose() detaches the frame's listeners and drops its editor
 * reference, at most once.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * <p>CMEditFrame is the user interface class for the colormap editor.</p>
 * <p> </p>
 * <p>The UI class for the colormap editor. Contains all of the visual components. Sends actions and
 *  text back to the editor's model. </p>
 */
public class CMEditFrame
  extends MJFrame
{
    /**
     * Type codes for the two limit fields. Each MinMaxTextField stores one and passes it to the
     * model's setColorLimits, and setColorLimitsText treats any value other than CMIN_INDEX as the
     * max field.
     */
    private static int CMIN_INDEX = 0;
    private static int CMAX_INDEX = 1;

    // Private variables
    private static boolean sImmediateApply = true;          // Should we apply changes immediately?
                                                            // static so that a future open colormap editor
                                                            // knows what the previous editor had
    private CMEditor fEditor;                               // Pointer back to the editor itself
    private MJMenuBar fMenuBar = new MJMenuBar();           // Menubar
    private MJPanel fAocPanel = new MJPanel();              // The part with the AOC buttons
    /**
     * Kept as a field because addRemoveAxesMenuItems scans its items after construction so that it
     * does not add the reset entries twice.
     */
    private final MJMenu fToolsMenu;
    private CMExitAction fExitAction;
    private CMEditFrameFileAction fDeleteAction;
    private CMEditFrameFileAction fColorAction;
    private CMEditFrameFileAction fCmapeditHelpAction;
    /**
     * Eighteen standard-map actions in menu order. A click is matched by its label text, not by
     * its position in this array, and actionPerformed then sends a hard-coded map number for that
     * label.
     */
    private CMEditFrameFileAction[] fCmapAction;
    private CMEditFrameFileAction fResetAllAction;
    private CMEditFrameFileAction fResetCurrentAction;
    private MJButton fHelpButton;
    private MJLabel fCminLabel;                             // Min colorlimit label
    private MJLabel fCmaxLabel;                             // Max colorlimit label
    private MinMaxTextField fCminText;                      // Min colorlimit textbox
    private MinMaxTextField fCmaxText;                      // Max colorlimit textbox
    private MJLabel fRtext;                                 // Current RGB red label
    private MJLabel fGtext;                                 // Current RGB green label
    private MJLabel fBtext;                                 // Current RGB blue label
    private MJLabel fHtext;                                 // Current HSV hue label
    private MJLabel fStext;                                 // Current HSV saturation label
    private MJLabel fVtext;                                 // Current HSV value label
    private MJLabel fItext;                                 // Current rgbmap index label
    private MJLabel fCtext;                                 // Current cdata label
    private MJLabel fTitleLabel;
    private MJButton fOkButton;
    private MJButton fCancelButton;
    private MJButton fApplyButton;
    private MJCheckBox fAutoCheck;
    private MJComboBox fInterpCmapCombo;
    /**
     * Kept so that dispose can detach the combo listener.
     */
    private ActionListener fInterpCmapComboListener;
    /**
     * setInterpModeCombo clears this flag while it changes the selection itself, so the combo
     * listener does not send that mode straight back to the model's processNewCspace.
     */
    private boolean fInterpmodePerformAction = true;

    /**
     * Shared by the OK, Cancel, Apply and Help buttons, which it tells apart by action command.
     * dispose detaches it from all four and clears its frame reference.
     */
    private PanelListener fPanelListener = new PanelListener(this);
    /**
     * Reacts only to fAutoCheck and keeps the editor's auto-update and sImmediateApply in step
     * with it.
     */
    private CheckBoxListener fCheckListener = new CheckBoxListener();
    /**
     * Turns the window's close button into a call to close(), because the default close operation
     * is set to do nothing.
     */
    private WindowHandler fWindowHandler  = new WindowHandler();
    /**
     * Null until setMinimumSize runs. That same call attaches the ResizeListener, so resize only
     * runs after this has been set.
     */
    private Dimension fMinSize = null; // used to prevent the component from getting too small
    /**
     * Bounds recorded after the previous resize or move. resize compares the new x and y against
     * it to tell which edge the user dragged.
     */
    private Rectangle fOldBounds = null; // used by resizing action listener
    /**
     * Null unless setMinimumSize has been called. dispose removes it either way.
     */
    private ResizeListener fResizeListener;

    /**
     * Installed on the toolkit only while the frame is shown and only when
     * sSendJavaWindowFocusEventsToMatlab is set. A new one replaces the old one each time the
     * frame is shown.
     */
    private AWTEventListener fAWTEventListener;

    /**
     * Supplies the visible labels and tooltips. CMEditFrameFileAction.actionPerformed also looks
     * labels up here to recognise which menu item fired, so label keys and that dispatch must stay
     * in step.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.page.cmapeditor.resources.RES_CMEdit");
    /**
     * Set through sendJavaWindowFocusEventsToMatlab and read by setVisible and dispose. Because it
     * is static, it applies to every frame.
     */
    private static boolean sSendJavaWindowFocusEventsToMatlab = false;

    // Constructor
    public CMEditFrame(final String title1, CMEditor editor)
    {
        // The screen size is read up front but used only at the end, to place the packed frame at
        // one third of the screen width and one quarter of its height.
        Toolkit toolkit = getToolkit();
        Dimension d = toolkit.getScreenSize();
        // With the default close turned off, the window's close button only reaches WindowHandler,
        // which calls close(). Swing neither hides nor disposes the frame on its own.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(fWindowHandler);

        // Store a pointer to the CMEditor
        fEditor = editor;

        // Change auto update based on last instance of editor
        fEditor.setAutoUpdate(sImmediateApply);

        setTitle(title1);
        setJMenuBar(fMenuBar);

        // Agnostic menu item shortcuts
        int menuShortcut = InputEvent.CTRL_MASK;
        // Uses the platform's menu shortcut key for the accelerators below, falling back to Ctrl
        // when the toolkit throws HeadlessException.
        try
        {
            Toolkit tk = Toolkit.getDefaultToolkit();
            menuShortcut = tk.getMenuShortcutKeyMask();
        }
        // Default to CTRL
        catch (HeadlessException he)
        {
            menuShortcut = InputEvent.CTRL_MASK;
        }

        //---------------------------------------------------------------------
        // "File" menu
        //---------------------------------------------------------------------

        // Create the file menu and set its name
        MJMenu mnuFile = new MJMenu(sRes.getString("cmedit.file"));
        // Each component is named after its resource key, which gives it a locale-independent name
        // while its visible text comes from sRes.
        mnuFile.setName("cmedit.file");

        // Create exit  action
        fExitAction = new CMExitAction(sRes.getString("cmedit.exit"));
        sRes.getString("cmedit.exittip");

        // Add actions to menu and return
        addMenuItem(mnuFile, fExitAction);

        //---------------------------------------------------------------------
        // "Edit" menu
        //---------------------------------------------------------------------

        // Create the edit menu
        MJMenu mnuEdit = new MJMenu(sRes.getString("cmedit.edit"));
        mnuEdit.setName("cmedit.edit");

        // Create edit actions
        fDeleteAction = new CMEditFrameFileAction(sRes.getString("cmedit.delete"), KeyStroke.getKeyStroke(KeyEvent.VK_X, menuShortcut), sRes.getString("cmedit.deletetip"));
        // The delete and marker-color actions get the shortcut key with X and with B. addMenuItem
        // copies these accelerators onto their menu items, and setDeleteNodeEnabled and
        // setEditColorEnabled toggle the actions later.
        fColorAction = new CMEditFrameFileAction(sRes.getString("cmedit.editmarkercolor"), KeyStroke.getKeyStroke(KeyEvent.VK_B, menuShortcut), sRes.getString("cmedit.editmarkercolortip"));

        // Add actions to menu and return
        addMenuItem(mnuEdit,fDeleteAction);
        addMenuItem(mnuEdit,fColorAction);

        //---------------------------------------------------------------------
        // "Tools" menu
        //---------------------------------------------------------------------

        // Create the load colormap menu and set its name
        fToolsMenu = new MJMenu(sRes.getString("cmedit.tools"));
        fToolsMenu.setName("cmedit.tools");

        MJMenu mnuToolsLoad = new MJMenu(sRes.getString("cmedit.standardcolormaps"));
        mnuToolsLoad.setName("cmedit.standardcolormaps");
        fToolsMenu.add(mnuToolsLoad);

        // Create/Add tools actions
        fCmapAction = new CMEditFrameFileAction[18];
        fCmapAction[0] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.autumn"), sRes.getString( "cmeditmaptips.autumn"));
        fCmapAction[1] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.bone"), sRes.getString( "cmeditmaptips.bone"));
        fCmapAction[2] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.colorcube"), sRes.getString( "cmeditmaptips.colorcube"));
        fCmapAction[3] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.cool"), sRes.getString( "cmeditmaptips.cool"));
        fCmapAction[4] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.copper"), sRes.getString( "cmeditmaptips.copper"));
        fCmapAction[5] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.flag"), sRes.getString( "cmeditmaptips.flag"));
        fCmapAction[6] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.gray"), sRes.getString( "cmeditmaptips.gray"));
        fCmapAction[7] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.hot"), sRes.getString( "cmeditmaptips.hot"));
        fCmapAction[8] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.hsv"), sRes.getString( "cmeditmaptips.hsv"));
        fCmapAction[9] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.jet"), sRes.getString( "cmeditmaptips.jet"));
        fCmapAction[10] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.lines"), sRes.getString("cmeditmaptips.lines"));
        fCmapAction[11] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.parula"), sRes.getString("cmeditmaptips.parula"));
        fCmapAction[12] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.pink"), sRes.getString( "cmeditmaptips.pink"));
        fCmapAction[13] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.prism"), sRes.getString( "cmeditmaptips.prism"));
        fCmapAction[14] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.spring"), sRes.getString( "cmeditmaptips.spring"));
        fCmapAction[15] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.summer"), sRes.getString("cmeditmaptips.summer"));
        fCmapAction[16] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.white"), sRes.getString("cmeditmaptips.white"));
        fCmapAction[17] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.winter"), sRes.getString( "cmeditmaptips.winter"));

        // Add color map names to the Load Color Map submenu on the Tools menu
        for (CMEditFrameFileAction action : fCmapAction)
        {
            // Each item is named after its action and shown without an icon; see addMenuItem.
            addMenuItem(mnuToolsLoad, action);
        }

        fResetAllAction = new CMEditFrameFileAction(sRes.getString("cmedit.resetallaxes"),sRes.getString("cmedit.resetallaxestips"));
        fResetCurrentAction = new CMEditFrameFileAction(sRes.getString("cmedit.resetcurrentaxes"),sRes.getString("cmedit.resetcurrentaxestips"));
        // Stays disabled until enableResetAxes(true) is called.
        fResetCurrentAction.setEnabled(false);
        // Appends the two reset entries below the standard-maps submenu. The method skips entries
        // already present, so a later call does not duplicate them.
        addRemoveAxesMenuItems();

        //---------------------------------------------------------------------
        // "Help" Menu
        //---------------------------------------------------------------------

        // Create the help menu
        MJMenu mnuHelp = new MJMenu(sRes.getString("cmedit.help"));
        mnuHelp.setName("cmedit.help");

        // Create Help actions
        fCmapeditHelpAction = new CMEditFrameFileAction(sRes.getString("cmedit.cmedithelp"), sRes.getString("cmedit.cmedithelptip"));

        // Add actions to menu
        addMenuItem(mnuHelp, fCmapeditHelpAction);

        //---------------------------------------------------------------------
        // Now add the components to the frame, starting at the top
        //---------------------------------------------------------------------

        // Create the main panel (contains all of the components in the frame)
        // Other panels used for components of the main panel also defined
        MJPanel mainPanel = new MJPanel();
        mainPanel.setBorder( BorderFactory.createCompoundBorder(
                             BorderFactory.createEtchedBorder(),
                             BorderFactory.createEmptyBorder(2,0,5,10)));
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        mainPanel.setLayout(layout);

        // Create and add a panel to hold the current color information items
        GridBagLayout infoLayout = new GridBagLayout();
        GridBagConstraints infoConstraints = new GridBagConstraints();
        MJPanel infoPanel = new MJPanel();
        infoPanel.setLayout(infoLayout);
        // Keeps the current-color box at least 310 by 90 pixels when the layout has too little
        // room.
        Dimension infoPanelDim = new Dimension(310,90);
        infoPanel.setMinimumSize(infoPanelDim);

        // subConstraints is a template reused for every add. GridBagLayout stores its own copy of
        // the constraints for each component, so changing the fields afterwards does not move
        // components already added.
        GridBagLayout subLayout = new GridBagLayout();
        GridBagConstraints subConstraints = new GridBagConstraints();
        subConstraints.gridwidth = 1;
        subConstraints.gridheight = 1;
        subConstraints.weightx = 0;
        subConstraints.weighty = 0;
        subConstraints.fill = GridBagConstraints.NONE;
        subConstraints.insets = new Insets(0, 2, 0, 2);

        // Create an embedded panel to hold the cdata/index information
        MJPanel iPanel = new MJPanel();
        iPanel.setLayout(subLayout);
        MJLabel iLabel = new MJLabel(sRes.getString("cmeditpanel.index"));
        MJLabel cLabel = new MJLabel(sRes.getString("cmeditpanel.cdata"));
        Dimension iDim = iLabel.getPreferredSize();
        Dimension cDim = cLabel.getPreferredSize();
        // Both caption labels get the wider of their two preferred widths, so the index and cdata
        // values line up in one column.
        int labelWidth = Math.max(iDim.width, cDim.width);

        // Add the index label to the index panel
        iLabel.setName("cmeditpanel.index");
        iLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Dimension iDim2 = new Dimension(labelWidth,20);
        iLabel.setPreferredSize(iDim2);
        iLabel.setMinimumSize(iDim2);
        subConstraints.gridx = 0;
        subConstraints.gridy = 0;
        subConstraints.anchor = GridBagConstraints.EAST;
        iPanel.add(iLabel, subConstraints);
        
        // Add the index value label to the index panel
        fItext = new MJLabel(); // Index
        // The value labels get fixed sizes, so their layout does not depend on whether they
        // currently show blank text or numbers.
        Dimension ftDim = new Dimension(75,20);
        fItext.setPreferredSize(ftDim);
        fItext.setMinimumSize(ftDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 0;
        subConstraints.anchor = GridBagConstraints.WEST;
        iPanel.add(fItext, subConstraints);
        
        cLabel.setName("cmeditpanel.cdata");
        cLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Dimension cDim2 = new Dimension(labelWidth,20);
        cLabel.setPreferredSize(cDim2);
        cLabel.setMinimumSize(cDim2);
        subConstraints.gridx = 0;
        subConstraints.gridy = 1;
        subConstraints.anchor = GridBagConstraints.EAST;
        iPanel.add(cLabel, subConstraints);

        // Add the cdata value label to the index panel
        fCtext = new MJLabel();     // cdata
        fCtext.setPreferredSize(ftDim);
        fCtext.setMinimumSize(ftDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 1;
        subConstraints.anchor = GridBagConstraints.WEST;
        iPanel.add(fCtext, subConstraints);

        // Add the index panel onto the current color info panel
        infoConstraints.gridx = 0;
        // The three sub-panels sit side by side in infoPanel: index and cdata in columns 0 to 1,
        // RGB in columns 2 to 3 and HSV in columns 4 to 5.
        infoConstraints.gridy = 0;
        infoConstraints.gridwidth = 2;
        infoConstraints.gridheight = 2;
        infoConstraints.weightx = 0;
        infoConstraints.weighty = 0;
        infoConstraints.fill = GridBagConstraints.NONE;
        infoConstraints.anchor = GridBagConstraints.WEST;
        infoPanel.add(iPanel,infoConstraints);

        // Create an embedded panel to hold the rgb information
        MJPanel rgbPanel = new MJPanel();
        // Shares the same subLayout instance as iPanel and hsvPanel. Each component is placed from
        // the constraints recorded for it when it was added.
        rgbPanel.setLayout(subLayout);
        MJLabel rLabel = new MJLabel(sRes.getString("cmeditpanel.r"));
        rLabel.setName("cmeditpanel.r");
        rLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // In both the RGB and HSV columns, caption labels are 40 pixels wide and value labels 50.
        Dimension rDim = new Dimension(40,20);
        rLabel.setPreferredSize(rDim);
        subConstraints.gridx = 0;
        subConstraints.gridy = 0;
        subConstraints.anchor = GridBagConstraints.EAST;
        rgbPanel.add(rLabel, subConstraints);
        fRtext = new MJLabel();     // Red
        Dimension rtDim = new Dimension(50,20);
        fRtext.setPreferredSize(rtDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 0;
        subConstraints.anchor = GridBagConstraints.WEST;
        rgbPanel.add(fRtext, subConstraints);
        MJLabel gLabel = new MJLabel(sRes.getString("cmeditpanel.g"));
        gLabel.setName("cmeditpanel.g");
        gLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Dimension gDim = new Dimension(40,20);
        gLabel.setPreferredSize(gDim);
        subConstraints.gridx = 0;
        subConstraints.gridy = 1;
        subConstraints.anchor = GridBagConstraints.EAST;
        rgbPanel.add(gLabel, subConstraints);
        fGtext = new MJLabel();     // Green
        Dimension gtDim = new Dimension(50,20);
        fGtext.setPreferredSize(gtDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 1;
        subConstraints.anchor = GridBagConstraints.WEST;
        rgbPanel.add(fGtext, subConstraints);
        MJLabel bLabel = new MJLabel(sRes.getString("cmeditpanel.b"));   
        bLabel.setName("cmeditpanel.b");
        bLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Dimension bDim = new Dimension(40,20);
        bLabel.setPreferredSize(bDim);
        subConstraints.gridx = 0;
        subConstraints.gridy = 2;
        subConstraints.anchor = GridBagConstraints.EAST;
        rgbPanel.add(bLabel, subConstraints);
        fBtext = new MJLabel(); // Blue    
        Dimension btDim = new Dimension(50,20);
        fBtext.setPreferredSize(btDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 2;
        subConstraints.anchor = GridBagConstraints.WEST;
        rgbPanel.add(fBtext, subConstraints);

        // Add the rgb panel onto the current color info panel
        infoConstraints.gridx = 2;
        infoConstraints.gridy = 0;
        infoConstraints.gridwidth = 2;
        infoConstraints.gridheight = 3;
        infoConstraints.weightx = 0;
        infoConstraints.weighty = 0;
        infoConstraints.fill = GridBagConstraints.NONE;
        infoConstraints.anchor = GridBagConstraints.WEST;
        infoPanel.add(rgbPanel,infoConstraints);

        // Create an embedded panel to hold hsv information
        MJPanel hsvPanel = new MJPanel();
        hsvPanel.setLayout(subLayout);
        MJLabel hLabel = new MJLabel(sRes.getString("cmeditpanel.h"));
        hLabel.setName("cmeditpanel.h");
        hLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Dimension hDim = new Dimension(40,20);
        hLabel.setPreferredSize(hDim);
        subConstraints.gridx = 0;
        subConstraints.gridy = 0;
        subConstraints.gridwidth = 1;
        subConstraints.gridheight = 1;
        subConstraints.weightx = 0;
        subConstraints.weighty = 0;
        subConstraints.fill = GridBagConstraints.NONE;
        subConstraints.anchor = GridBagConstraints.EAST;
        hsvPanel.add(hLabel, subConstraints);
        fHtext = new MJLabel();     // Hue
        Dimension htDim = new Dimension(50,20);
        fHtext.setPreferredSize(htDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 0;
        subConstraints.gridwidth = 1;
        subConstraints.gridheight = 1;
        subConstraints.weightx = 0;
        subConstraints.weighty = 0;
        subConstraints.fill = GridBagConstraints.NONE;
        subConstraints.anchor = GridBagConstraints.WEST;
        hsvPanel.add(fHtext, subConstraints);
        MJLabel sLabel = new MJLabel(sRes.getString("cmeditpanel.s"));   
        sLabel.setName("cmeditpanel.s");
        sLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Dimension sDim = new Dimension(40,20);
        sLabel.setPreferredSize(sDim);
        subConstraints.gridx = 0;
        subConstraints.gridy = 1;
        subConstraints.gridwidth = 1;
        subConstraints.gridheight = 1;
        subConstraints.weightx = 0;
        subConstraints.weighty = 0;
        subConstraints.fill = GridBagConstraints.NONE;
        subConstraints.anchor = GridBagConstraints.EAST;
        hsvPanel.add(sLabel, subConstraints);
        fStext = new MJLabel();     // Saturation
        Dimension stDim = new Dimension(50,20);
        fStext.setPreferredSize(stDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 1;
        subConstraints.gridwidth = 1;
        subConstraints.gridheight = 1;
        subConstraints.weightx = 0;
        subConstraints.weighty = 0;
        subConstraints.fill = GridBagConstraints.NONE;
        subConstraints.anchor = GridBagConstraints.WEST;
        hsvPanel.add(fStext, subConstraints);
        MJLabel vLabel = new MJLabel(sRes.getString("cmeditpanel.v"));
        vLabel.setName("cmeditpanel.v");
        vLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Dimension vDim = new Dimension(40,20);
        vLabel.setPreferredSize(vDim);
        subConstraints.gridx = 0;
        subConstraints.gridy = 2;
        subConstraints.gridwidth = 1;
        subConstraints.gridheight = 1;
        subConstraints.weightx = 0;
        subConstraints.weighty = 0;
        subConstraints.fill = GridBagConstraints.NONE;
        subConstraints.anchor = GridBagConstraints.EAST;
        hsvPanel.add(vLabel, subConstraints);
        fVtext = new MJLabel();     // Value
        Dimension vtDim = new Dimension(50,20);
        fVtext.setPreferredSize(vtDim);
        subConstraints.gridx = 1;
        subConstraints.gridy = 2;
        subConstraints.gridwidth = 1;
        subConstraints.gridheight = 1;
        subConstraints.weightx = 0;
        subConstraints.weighty = 0;
        subConstraints.fill = GridBagConstraints.NONE;
        subConstraints.anchor = GridBagConstraints.WEST;
        hsvPanel.add(fVtext, subConstraints);

        // Add the hsv panel onto the current color info panel
        infoConstraints.gridx = 4;
        infoConstraints.gridy = 0;
        infoConstraints.gridwidth = 2;
        infoConstraints.gridheight = 3;
        infoConstraints.weightx = 0;
        infoConstraints.weighty = 0;
        infoConstraints.fill = GridBagConstraints.NONE;
        infoConstraints.anchor = GridBagConstraints.WEST;
        infoPanel.add(hsvPanel,infoConstraints);

        // Prettify the info panel
        infoPanel.setBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(),sRes.getString("cmeditpanel.currentcolorinfo")));

        // Finally add the panel to the dialog box
        constraints.gridx = 0;
        // infoPanel fills the first three rows across six columns of mainPanel. The controls below
        // it start at row 3.
        constraints.gridy = 0;
        constraints.gridwidth = 6;
        constraints.gridheight = 3;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        mainPanel.add(infoPanel,constraints);

        // Start with blank feedback text
        setFeedbackTextBlank();
        constraints.weightx = 0;
        mainPanel.add(Box.createVerticalStrut(10),constraints);

        // add spacing first           
        MJLabel stretch = new MJLabel();
        // An invisible 100 by 5 label in row 3 acts as a spacer under the info panel.
        stretch.setPreferredSize(new Dimension(100,5));
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        mainPanel.add(stretch,constraints);

        // Add the interpolation combo box label
        MJLabel colorMapLabel = new MJLabel(sRes.getString("cmeditpanel.interplab"));
        colorMapLabel.setName("cmeditpanel.interplab");
        colorMapLabel.setToolTipText(sRes.getString("cmeditpanel.interplabtip"));
        colorMapLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        constraints.gridx = 0;
        // The label spans rows 4 and 5, the same two rows as the min and max limit fields, and is
        // anchored east against the combo.
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        mainPanel.add(colorMapLabel,constraints);
        constraints.weightx = 0;
        mainPanel.add(Box.createVerticalStrut(5),constraints);

        // Add the interpolation combo box
        String modes[] = new String[2];
        // The array slots are the CMEditModel color-space constants, so a combo index is a
        // color-space code. The listener passes getSelectedIndex to processNewCspace, and
        // setInterpModeCombo selects by the same code. The two-slot array holds only codes 0 and
        // 1.
        modes[CMEditModel.CSPACE_RGB] = sRes.getString("cmeditpanel.interprgb");
        modes[CMEditModel.CSPACE_HSV] = sRes.getString("cmeditpanel.interphsv");
        fInterpCmapCombo = new MJComboBox(modes);
        fInterpCmapCombo.setName("cmeditpanel.interp");
        fInterpCmapCombo.setEditable(false);
        fInterpCmapComboListener = new ActionListener()
       {
        public void actionPerformed(ActionEvent e)
        {
            // Skips the model call while setInterpModeCombo is changing the selection.
            if (fInterpmodePerformAction)
            {
                // Shows a wait cursor while the model processes the new color space and switches
                // back to the default cursor once processNewCspace returns.
                setCursor(new Cursor(Cursor.WAIT_CURSOR));

                int refreshPoint = fInterpCmapCombo.getSelectedIndex();
                fEditor.getModel().processNewCspace(refreshPoint);

                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
        };
        fInterpCmapCombo.addActionListener(fInterpCmapComboListener);
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        mainPanel.add(fInterpCmapCombo,constraints);

        constraints.weightx = 0;
        mainPanel.add(Box.createVerticalStrut(10),constraints);

        // add spacing to separate the color limits area from the combo
        MJLabel stretch2 = new MJLabel();
        // A 75 by 25 spacer in column 2 separates the combo from the limit fields.
        stretch2.setPreferredSize(new Dimension(75,25));
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        mainPanel.add(stretch2,constraints);

        // Add the colorlimits Label
        fCminLabel = new MJLabel(sRes.getString("cmeditpanel.cminlab"));
        fCminLabel.setName("cmeditpanel.cminlab");
        fCminLabel.setToolTipText(sRes.getString("cmeditpanel.cmintip"));
        constraints.gridx = 3;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        mainPanel.add(fCminLabel,constraints);
        constraints.weightx = 0;
        mainPanel.add(Box.createVerticalStrut(5),constraints);

        // Add the color limits textbox
        MinMaxNumberChangedListener minMaxListener = new MinMaxNumberChangedListener();
        // Both limit fields share minMaxListener, which reads the type code from the field that
        // fired to know which limit changed.
        fCminText = new MinMaxTextField(CMIN_INDEX);
        fCminText.setToolTipText(sRes.getString("cmeditpanel.cmintip"));
        fCminText.addNumberChangedListener(minMaxListener);
        fCminText.setName("cmeditpanel.cmintext");
        constraints.gridx = 4;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        mainPanel.add(fCminText,constraints);
        constraints.weightx = 0;
        mainPanel.add(Box.createVerticalStrut(5),constraints);

        // Add the colorlimits Label
        fCmaxLabel = new MJLabel(sRes.getString("cmeditpanel.cmaxlab"));
        fCmaxLabel.setName("cmeditpanel.cmaxlab");
        fCmaxLabel.setToolTipText(sRes.getString("cmeditpanel.cmaxtip"));
        constraints.gridx = 3;
        constraints.gridy = 5;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        mainPanel.add(fCmaxLabel,constraints);
        constraints.weighty = 0;
        mainPanel.add(Box.createHorizontalStrut(10), constraints);

        // Add the color limits textbox
        fCmaxText = new MinMaxTextField(CMAX_INDEX);
        fCmaxText.setToolTipText(sRes.getString("cmeditpanel.cmaxtip"));
        fCmaxText.addNumberChangedListener(minMaxListener);
        fCmaxText.setName("cmeditpanel.cmaxtext");
        constraints.gridx = 4;
        constraints.gridy = 5;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        mainPanel.add(fCmaxText,constraints);

        // add spacing to improve formatting           
        MJLabel stretch3 = new MJLabel();
        stretch3.setPreferredSize(new Dimension(100,15));
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        mainPanel.add(stretch3,constraints);

        // Add Immediate Apply Checkbox
        fAutoCheck = new MJCheckBox(sRes.getString("cmeditpanel.immedapply"),sImmediateApply);
        // Starts in the state of the static sImmediateApply, the same value passed to
        // fEditor.setAutoUpdate at the top of the constructor. CheckBoxListener keeps the two in
        // step afterwards.
        fAutoCheck.setName("cmeditpanel.immedapply");
        fAutoCheck.setActionCommand("Immediate Apply");
        fAutoCheck.addItemListener(fCheckListener);
        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        mainPanel.add(fAutoCheck,constraints);
        constraints.weighty = 0;
        mainPanel.add(Box.createHorizontalStrut(10), constraints);

        // Finally, set up the Ok, Apply, and Cancel buttons
        fAocPanel.setLayout(new GridLayout(1,4,5,5));

        // Add the Ok button
        fOkButton = new MJButton(sRes.getString("cmeditpanel.ok"));
        fOkButton.setName("cmeditpanel.ok");
        // PanelListener compares these action commands as literal strings, so changing one here
        // needs the same change there.
        fOkButton.setActionCommand("OK");
        // Marks OK as able to become the root pane's default button.
        fOkButton.setDefaultCapable(true);
        fOkButton.addActionListener(fPanelListener);
        fAocPanel.add(fOkButton);
        // The policy reports the OK button as the first component of the button row's focus
        // traversal. Everything else follows DefaultFocusTraversalPolicy.
        MyFocusTraversalPolicy policy = new MyFocusTraversalPolicy(fOkButton);
        fAocPanel.setFocusTraversalPolicy(policy); // for these 4 buttons on the panel

        // Add the Cancel button
        fCancelButton = new MJButton(sRes.getString("cmeditpanel.cancel"));
        fCancelButton.setName("cmeditpanel.cancel");
        fCancelButton.setActionCommand("Cancel");
        fCancelButton.addActionListener(fPanelListener);
        fAocPanel.add(fCancelButton);

        // Add the Apply button
        fApplyButton = new MJButton(sRes.getString("cmeditpanel.apply"));
        fApplyButton.setName("cmeditpanel.apply");
        fApplyButton.setActionCommand("Apply");
        fApplyButton.addActionListener(fPanelListener);
        fAocPanel.add(fApplyButton);

        // Add the Help button
        fHelpButton = new MJButton(sRes.getString("cmeditpanel.help"));
        fHelpButton.setName("cmeditpanel.help");
        fHelpButton.setActionCommand("Help");
        fHelpButton.addActionListener(fPanelListener);
        fAocPanel.add(fHelpButton);

        // Finally, add the AOC button stuff to the main frame
        constraints.gridx = 1;
        // The button row spans columns 1 to 4 in rows 7 and 8, beside the checkbox.
        constraints.gridy = 7;
        constraints.gridwidth = 4;
        constraints.gridheight = 2;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        mainPanel.add(fAocPanel,constraints);

        // Add the mainPanel to the dialog box's content pane
        Container pane = getContentPane();
        // mainPanel goes to the south and the title label to the north of the content pane. The
        // centre region is left empty here.
        pane.setLayout(new BorderLayout());
        pane.add(mainPanel,BorderLayout.SOUTH);

        // Add the Title
        fTitleLabel = new MJLabel(sRes.getString("cmedit.cmapeditor"));
        // setCurrentItemLabel and getCurrentItemLabel replace and read this text.
        fTitleLabel.setName("cmapeditpanel.titlelabel");
        pane.add(fTitleLabel,BorderLayout.NORTH);
        fTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Lastly, add the menu
        fMenuBar.add(mnuFile);
        fMenuBar.add(mnuEdit);
        fMenuBar.add(fToolsMenu);
        fMenuBar.add(mnuHelp);

        // Pack and position the frame
        pack();
        // Example: on a 1920 by 1080 screen, the frame's top-left corner lands at 640, 270.
        this.setLocation(d.width/3, d.height/4);
    }
    
    /**
     * Returns null once dispose has run.
     */
    public CMEditor getEditor()
    {
        return fEditor;
    }

    public void setVisible(boolean visible)
    {
        // A toolkit AWT listener receives window focus events from every window in the
        // application, so it is installed only while this frame is visible and only when the
        // static flag is on.
        if (sSendJavaWindowFocusEventsToMatlab)
        {
            if (visible)
            {
                // Removing the old listener first means that showing the frame twice does not
                // leave two listeners. On the first show the field is null, and AWT ignores a null
                // listener.
                Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTEventListener);
                fAWTEventListener = new AWTEventListener()
                {
                    public void eventDispatched(AWTEvent event)
                    {
                        // Tell MATLAB about focus changes of figure windows
                        if (event instanceof WindowEvent
                                && (event.getID() == WindowEvent.WINDOW_DEACTIVATED
                                    || event.getID() == WindowEvent.WINDOW_GAINED_FOCUS
                                    || event.getID() == WindowEvent.WINDOW_OPENED)
                                && event.getSource().getClass().toString().matches(".*Figure.*"))
                        {
                            // The source's class string must contain "Figure". Focus changes of
                            // other windows, this frame included, do not reach MATLAB.
                            fEditor.getMatlabQue().MATLAB_UpdateCurrentFigure(fEditor);
                        }
                    }
                };
                Toolkit.getDefaultToolkit().addAWTEventListener(fAWTEventListener, AWTEvent.WINDOW_FOCUS_EVENT_MASK);
            }
            else
            {
                // Hiding the frame removes the listener, and dispose removes it again under the
                // same flag.
                Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTEventListener);
            }
        }
        super.setVisible(visible);
    }
   

    //---------------------------------------------------------------------
    // MinMax action listener
    //---------------------------------------------------------------------

    private class MinMaxNumberChangedListener implements ActionListener
    {
        /**
         * Runs after a limit field's text has parsed. The order is checked without applying it; if
         * the check passes and immediate apply is on, only the edited limit goes to the model.
         * Example: if min is "0.5" and max is empty, parsing max fails inside validateMinMaxOrder,
         * which then reports true, so 0.5 alone is applied. With immediate apply off, nothing is
         * sent until processText runs for OK or Apply.
         */
        public void actionPerformed(ActionEvent evt)
        {
            MinMaxTextField src = (MinMaxTextField) evt.getSource();
            if (validateMinMaxOrder(false))
            {
                if (sImmediateApply)
                {
                    // The text is parsed again here. It already parsed once in validateText, so
                    // this call does not throw.
                    fEditor.getModel().setColorLimits(src.getType(), Double.parseDouble(src.getText()));
                }
            }
        }
    }

    /**
     * <p>The MinMaxTextField class facilitates text entry box needed for Min/Max.</p>
     */
    private class MinMaxTextField extends MJTextField
    {

        /**
         * Kept so that the Enter handler can suspend it and removeListeners can detach it.
         */
        private FocusListener fFocusListener;
        private ActionListener fActionListener;
        /**
         * Either CMIN_INDEX or CMAX_INDEX. getType returns it to the shared number-changed
         * listener.
         */
        private int fTextFieldType;
        /**
         * Holds a single listener: a second addNumberChangedListener call replaces the first.
         */
        private ActionListener fNumberChangedListener;

        public MinMaxTextField(final int type1)
        {
            // Set the width of the textbox
            setColumns(8);

            // Validate the text when focus is lost
            fTextFieldType = type1;
            fFocusListener = new FocusListener()
            {
                public void focusGained(final FocusEvent e)
                {
                }

                public void focusLost(final FocusEvent e)
                {
                    validateText();
                }
            };
            addFocusListener(fFocusListener);

            // Add the action listener
            fActionListener = new ActionListener() {
                // Enter runs the same validation as losing focus. The focus listener is added back
                // afterwards, so later focus loss still validates.
                public void actionPerformed(ActionEvent e) {
                    // Ensure that focus lost isn't called as part of
                    // validateText().
                    removeFocusListener(fFocusListener);
                    validateText();
                    addFocusListener(fFocusListener);
                }
            };
            addActionListener(fActionListener);
        }

        public int getType()
        {
            return (fTextFieldType);
        }

        public void addNumberChangedListener(ActionListener list)
        {
            fNumberChangedListener = list;
        }

        /**
         * Called by dispose. fNumberChangedListener stays set.
         */
        public void removeListeners()
        {
            removeFocusListener(fFocusListener);
            removeActionListener(fActionListener);
        }

        /**
         * Returns whether the text is acceptable, with three outcomes. Empty text resets the
         * model's limits and returns true without notifying. Unparsable text such as "abc" shows a
         * parse error naming the text, resets the limits and returns false. A number such as "2.5"
         * notifies fNumberChangedListener and returns true. The null checks skip the reset when
         * fEditor has been cleared.
         */
        public boolean validateText()
        {
            boolean error = false;
            String valString = getText();
            if(valString.length() == 0)
            {
                // Empty string means "reset to default values"
                if ( (fEditor != null) &&
                        (fEditor.getModel() != null) )
                {
                    fEditor.getModel().resetColorLimits();
                }
                return !error;
            }
            // take care of inputs that can't be parsed into doubles/floats
            try
            {
                // Parsed only to test the format. The listeners that need the value parse it
                // again.
                Double.parseDouble(valString);
            }
            catch(NumberFormatException nfe)
            {
            	error = true;
				ErrorHandler.showSimpleError(MessageFormat.format(
					PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"),
					valString), CMEditFrame.this);
                if ( (fEditor != null) &&
                        (fEditor.getModel() != null) )
                {
                    fEditor.getModel().resetColorLimits();
                }
            }
            // Process the number if valid
            if (!error && (fNumberChangedListener != null))
            {
                // The field itself is the event source, which MinMaxNumberChangedListener casts
                // back to read the type and the text.
                fNumberChangedListener.actionPerformed(new ActionEvent(this,0,"Number changed"));
            }
            return !error;
        }
    }

    /**
     * Returns false only when both fields parse and min exceeds max. In that case the model's
     * limits are reset and an error is shown. Equal limits pass; 3 and 3, for example, are
     * accepted. If either field is empty or unparsable, the parse throws, nothing is applied and
     * true is returned. When applyChanges is true and the order is valid, both limits go to the
     * model, min first.
     */
    private boolean validateMinMaxOrder(boolean applyChanges)
    {
        boolean orderOK = true;
        try // Try to parse out the values to see if they can succeed
        {
            double minVal = Double.parseDouble(fCminText.getText());
            double maxVal = Double.parseDouble(fCmaxText.getText());

            //Check the other condition
            if(minVal > maxVal)
            {
                fEditor.getModel().resetColorLimits();
				ErrorHandler.showSimpleError(
					PropertyEditorResources.getBundle().getString("PropertyControl.error.badorder"),
					CMEditFrame.this);
                orderOK = false;
            }
            else if (applyChanges)
            {
                fEditor.getModel().setColorLimits(CMIN_INDEX,minVal);
                fEditor.getModel().setColorLimits(CMAX_INDEX,maxVal);
            }
        }
        catch(NumberFormatException nfe)// this exception has already been handled
        {
        } 
        return (orderOK);
    }
    
    /**
     * Set once by dispose. Work queued earlier checks it through isDisposed before touching
     * components.
     */
    private boolean disposed = false;

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Repeat calls return at once, so the teardown below runs at most once per frame.
     */
    public void dispose()
    {
        if (disposed)
        {
            return;
        }
        disposed = true;
        
        // Drops the frame's reference to the editor; getEditor returns null from here on.
        fEditor = null;

        // The same condition under which setVisible installs the AWT listener.
        if (sSendJavaWindowFocusEventsToMatlab)
        {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTEventListener);
        }

        // fResizeListener is null when setMinimumSize never ran, and AWT ignores removing a null
        // listener.
        removeComponentListener(fResizeListener);
        fResizeListener = null;

        fInterpCmapCombo.removeActionListener(fInterpCmapComboListener);
        fInterpCmapComboListener = null;

        fCminText.removeListeners();
        fCmaxText.removeListeners();
        fOkButton.removeActionListener(fPanelListener);
        fCancelButton.removeActionListener(fPanelListener);
        fApplyButton.removeActionListener(fPanelListener);
        fHelpButton.removeActionListener(fPanelListener);
        fPanelListener.dispose();
        fPanelListener = null;
        removeWindowListener(fWindowHandler);
        fWindowHandler = null;
        // Also removes window listeners added from outside this class, not only WindowHandler.
        WindowListener[] argColl = getWindowListeners();
        for (WindowListener w : argColl)
        {
            removeWindowListener(w);
        }

        fAutoCheck.removeItemListener(fCheckListener);
        fCheckListener = null;

        fCmapeditHelpAction = null;
        fColorAction = null;
        fDeleteAction = null;
        fExitAction = null;
        // Clears each map action slot. The array itself is kept.
        for (int i = 0; i < fCmapAction.length; i++) {
            fCmapAction[i] = null;
        }

        // Removing the menus drops the menu items, which hold the actions they were built from.
        fMenuBar.removeAll();
        fAocPanel.setFocusTraversalPolicy(null);

        // The root pane's mouse wheel listeners are removed and the root pane is detached from the
        // frame before super.dispose releases the window.
        Component rp = getRootPane();
        MouseWheelListener[] arrMWL = rp.getMouseWheelListeners();
        for (MouseWheelListener ml : arrMWL) {
            rp.removeMouseWheelListener(ml);
        }
        rp.getParent().remove(rp);

        super.dispose();
    }

    //---------------------------------------------------------------------
    // CheckBox Handling Class
    //---------------------------------------------------------------------

    public class CheckBoxListener
            implements ItemListener
    {
        /**
         * Reacts only to fAutoCheck. Deselecting turns off the editor's auto-update and stores
         * false in the static, so the next frame created starts unchecked. Selecting does the
         * reverse.
         */
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getItemSelectable() == fAutoCheck)
            {
                if (e.getStateChange() == ItemEvent.DESELECTED)
                {
                    fEditor.setAutoUpdate(false);
                    sImmediateApply = false;
                }
                else if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    fEditor.setAutoUpdate(true);
                    sImmediateApply = true;
                }
            }
        }
    }

    //---------------------------------------------------------------------
    // Set color limits method
    //---------------------------------------------------------------------

    /**
     * Public function used to set the Min/Max limits fields of the UI
     * @param limittype The limit type (min or max)
     * @param value The value to set the limit at
     */
    public void setColorLimitsText(int limittype, double value)
    {
         // Round to the nearest ten thousandth decimal point
        String valString = Double.toString(
            (java.lang.Math.round(value * 10000.0)/10000.0));
        // valString is the value rounded to four decimals. For example, 0.123456 becomes
        // round(1234.56) = 1235 and then 0.1235. Values of ten million or more come out in
        // Double.toString's exponent form, such as 1.5E7, which the fields still parse. setText
        // fires no action event, so the field neither re-validates nor sends the value back to the
        // model.
        if (limittype == CMIN_INDEX)
        {
           fCminText.setText(valString);
        }
        else
        {
            fCmaxText.setText(valString);
        }
    }

    /**
     * Builds a menu item from the action and names it after the action, so that
     * addRemoveAxesMenuItems can find it. It copies the action's accelerator and clears the icon,
     * so these menu items show no icon even when CMEditFrameFileAction loaded one.
     */
    private MJMenuItem addMenuItem(MJMenu menu, MJAbstractAction action)
    {
        MJMenuItem item = new MJMenuItem (action);
        item.setName(action.getName());
        menu.add(item);
        // The cast relies on ACCELERATOR_KEY holding a KeyStroke, which is the only kind of value
        // the constructors in this class store there.
        KeyStroke accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (accelerator != null)
        {
            item.setAccelerator(accelerator);
        }
        item.setIcon(null);
        return (item);
    }

    /**
     * Shared by the Help menu action and the Help button. Opens the editor's reference topic
     * through MLHelpServices.
     */
    static void displayCmapEditorHelp()
    {
        MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "ref"),
        "cmapeditor_ref");
    }

    //---------------------------------------------------------------------
    // feedback text method
    //---------------------------------------------------------------------

    public void setFeedbackText(int i, double cdata, float r, float g, float b, float h, float s, float v)
    {
        // Set index/cdata first
        fItext.setText(Integer.toString(i).trim());
        // Fills the info panel from the colormap index, the cdata value and color channels given
        // as fractions. The formatter comes from NumberFormat.getInstance, so the decimal
        // separator follows the default locale.
        NumberFormat formatter  = NumberFormat.getInstance();
        // Values below 0.001 or above 999 use exponent form, and zero and negative values fall in
        // that branch too. Examples: 0.0005 shows "5E-4", 0 shows "0E0", and 12.3456789 shows
        // "12.3457".
        if ((cdata < 0.001) || (cdata > 999.0))
        {
            // These values need to be shown in scientific notation
            formatter.setMaximumFractionDigits(4);
            formatter.setMaximumIntegerDigits(1);
            ((DecimalFormat)formatter).applyPattern("0.####E0");
        }
        else
        {
            formatter.setMaximumFractionDigits(4);
            formatter.setMaximumIntegerDigits(3);
            ((DecimalFormat)formatter).applyPattern("0.0000");
        }
        String outval = formatter.format(cdata);
        fCtext.setText(outval);

        // Scale rgb to 0-255, hue to degrees and saturation/value to percent
        int iR = Math.round(255.0F * r);
        int iG = Math.round(255.0F * g);
        int iB = Math.round(255.0F * b);
        int iH = Math.round(358.0F * h);
        int iS = Math.round(100.0F * s);
        int iV = Math.round(100.0F * v);

        fRtext.setText(Integer.toString(iR).trim());
        fGtext.setText(Integer.toString(iG).trim());
        fBtext.setText(Integer.toString(iB).trim());
        fHtext.setText(Integer.toString(iH).trim());
        fStext.setText(Integer.toString(iS).trim());
        fVtext.setText(Integer.toString(iV).trim());
    }

    /**
     * Clears all eight value labels. The constructor calls it once every label exists.
     */
    public void setFeedbackTextBlank()
    {
        // Set index/cdata first
        fItext.setText("");
        fCtext.setText("");

        // Set the rgb feedback
        fRtext.setText("");
        fGtext.setText("");
        fBtext.setText("");

        // Set the hsv feedback
        fHtext.setText("");
        fStext.setText("");
        fVtext.setText("");
    }

    //---------------------------------------------------------------------
    // Validation Method
    //---------------------------------------------------------------------

    boolean processText()
    {
        // Call the respective validators from the textboxes
        boolean validText = fCminText.validateText();
        // Checks min first, then max, then their order with changes applied. The first failure
        // stops the chain, and a false result keeps OK and Apply from sending an update. Example:
        // with min empty, validateText resets the model's limits and returns true; max then
        // validates, the order check cannot parse the empty min, and it returns true without
        // applying anything.
        if (validText)
        {
            validText = fCmaxText.validateText();
        }
        if (validText)
        {
            validText = validateMinMaxOrder(true);
        }
        return validText;
    }

    //---------------------------------------------------------------------
    // set the enabled/disabled status of the min max text and labels
    //---------------------------------------------------------------------
    public void setColorLimitsEnabled(final boolean enable)
    {
        // Runs through SynchronousInvokeUtility. The task returns without touching components if
        // the frame has already been disposed. Disabling also blanks both fields, so a disabled
        // pair never shows old limits.
        Runnable task = new Runnable()
        {
            public void run()
            {
                if(isDisposed())
                {
                    return;
                }
                fCminText.setEnabled(enable);
                fCmaxText.setEnabled(enable);
                fCminLabel.setEnabled(enable);
                fCmaxLabel.setEnabled(enable);
                if(!enable)
                {
                    fCminText.setText("");
                    fCmaxText.setText("");
                }
            }
        };
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(task));
    }

    public void setEditColorEnabled(final boolean enable)
    {
        // On the event dispatch thread the action changes at once. From any other thread the
        // change is posted with invokeLater and happens afterwards.
        if (SwingUtilities.isEventDispatchThread())
        {
            fColorAction.setEnabled(enable);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fColorAction.setEnabled(enable);
                }
            });
        }
    }

    public void setDeleteNodeEnabled(final boolean enable)
    {
        // Same thread handling as setEditColorEnabled.
        if (SwingUtilities.isEventDispatchThread())
        {
            fDeleteAction.setEnabled(enable);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDeleteAction.setEnabled(enable);
                }
            });
        }
    }

    // Accessor methods

    public void setInterpModeCombo(final int mode)
    {
        // setSelectedIndex notifies the combo's action listeners before it returns. Clearing the
        // flag around it stops processNewCspace from being called for a change that came from
        // outside the combo.
        if (SwingUtilities.isEventDispatchThread())
        {
            fInterpmodePerformAction = false;
            fInterpCmapCombo.setSelectedIndex(mode);
            fInterpmodePerformAction = true;
        }
        else
        {
            // The same three steps are posted to the event dispatch thread when called from
            // another thread.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        fInterpmodePerformAction = false;
                        fInterpCmapCombo.setSelectedIndex(mode);
                        fInterpmodePerformAction = true;
                    }
                });
        }
    }

    public void focusOnOk()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // Requests focus for the frame first, then for the OK button inside it.
            this.requestFocus();
            fOkButton.requestFocus();
        }
        else
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        CMEditFrame.this.requestFocus();
                        fOkButton.requestFocus();
                    }
                });
        }
    }

    public void close()
    {
        // Does not dispose the frame; it asks the editor's MATLAB queue to turn the editor off.
        // The window close button, OK, Cancel and the Exit action (via fEditor.getFrame()) all end
        // here.
        fEditor.getMatlabQue().MATLAB_OffCmapEditor(fEditor);
    }

    // methods for setting the minimum size of the frame
    public void setMinimumSize()
    {
        // Takes the current size as the minimum and the current bounds as the starting point for
        // edge detection. This overloads Component.setMinimumSize rather than overriding it, and
        // enforces the limit by resetting the bounds in resize.
        setMinimumSize(getSize(), getBounds());
    }

    public void setMinimumSize(Dimension size, Rectangle bounds)
    {
        // Each call attaches a new ResizeListener, and only the newest one is held in
        // fResizeListener.
        fMinSize = size;
        fOldBounds = bounds;
        fResizeListener = new ResizeListener();
        addComponentListener(fResizeListener);
    }

    public static void sendJavaWindowFocusEventsToMatlab(final boolean sendJavaWindowFocusEventsToMatlab)
    {
        // Affects all frames. setVisible and dispose read the flag each time they run.
        sSendJavaWindowFocusEventsToMatlab = sendJavaWindowFocusEventsToMatlab;
    }

    private class ResizeListener extends ComponentAdapter
    {
        /**
         * Moves are handled too, so fOldBounds follows the window when it is dragged, and a later
         * shrink is compared against its latest position.
         */
        public void componentResized(ComponentEvent e)
        {
            resize();
        }

        public void componentMoved(ComponentEvent e)
        {
            resize();
        }
    }

    // Auxiliary methods for handling component resize events

    private void resize()
    {
        // tell the colormap editor to stop listening for component events while it is changing its size itself
        removeComponentListener(fResizeListener);
        // The listener was removed just before this, so the setBounds below does not call resize
        // again. It is added back at the end.
        Rectangle bounds = this.getBounds();
        // When either dimension is too small, that side is grown back to the minimum, and the
        // position changes only if the left or top edge moved. Example: minimum width 400, old x
        // 100, width 450. Dragging the left edge to x 200, width 350 changes x, so the new x is
        // 200 + 350 - 400 = 150 and the right edge stays at 550. Dragging the right edge to width
        // 300 keeps x at 100.
        if (bounds.width < fMinSize.width || bounds.height < fMinSize.height)
        {
            Rectangle newBounds  = new Rectangle();
            if (bounds.width < fMinSize.width)
            {
                newBounds.width = fMinSize.width;
                if (bounds.x == fOldBounds.x)
                {
                    // user is changing, or attempting to change one of the two right side corners
                    // so don't adjust the position
                    newBounds.x = fOldBounds.x;
                }
                else
                {
                    // user is changing the left side so adjust the position
                    newBounds.x = bounds.x + bounds.width - fMinSize.width;
                }
           }
            else
            {
                newBounds.width = bounds.width;
                newBounds.x = bounds.x;
            }
            // Height follows the same rule keyed on y. If y is unchanged the bottom edge was
            // dragged, so the top stays put; otherwise y is moved up so that the bottom edge stays
            // where the user left it.
            if (bounds.height < fMinSize.height)
            {
                newBounds.height = fMinSize.height;
                if (bounds.y == fOldBounds.y)
                {
                    // user is changing the top so don't adjust the position
                    newBounds.y = fOldBounds.y;
                }
                else
                {
                    newBounds.y = bounds.y + bounds.height - fMinSize.height;
                }
            }
            else
            {
                newBounds.height = bounds.height;
                newBounds.y = bounds.y;
            }
            // validate lays out the contents again at the corrected size.
            this.setBounds(newBounds);
            this.validate();
        }
        // Recorded even when nothing was corrected, so the next event compares against the current
        // position.
        fOldBounds = this.getBounds();
        // tell the colormap editor to listen for component events again
        addComponentListener(fResizeListener);
    }

    //---------------------------------------------------------------------
    // Exit action class
    // - exits the UI and sets model matlab editor pointers appopriately
    //---------------------------------------------------------------------

    /**
    * <p>The CMExitAction class defines menu items for the Exit Colormap Editor option in the File menu.</p>
    */
    class CMExitAction extends MJAbstractAction
    {
        CMExitAction(String actionName)
        {
            super(actionName);
        }

        /**
         * Unlike OK, which sends an update, Exit first has the model send the old colormap to
         * MATLAB, then closes through the editor's frame.
         */
        public void actionPerformed(ActionEvent e)
        {
            fEditor.getModel().sendMatlabOldCmap();
            fEditor.getFrame().close();
        }
    }
    
    class CMEditFrameFileAction extends MJAbstractAction
    {
        /**
         * Looks for a GIF file named after the label, resolved against the working directory. If
         * it exists it becomes the action's small icon, but addMenuItem clears icons on the menu
         * items it builds.
         */
        CMEditFrameFileAction(String actionName)
        {
            super(actionName);
            String iconName = actionName + ".gif";
            if (new File(iconName).exists())
            {
                this.putValue(Action.SMALL_ICON, new ImageIcon(iconName));
            }
        }

        CMEditFrameFileAction(String actionName, String longDescription)
        {
            this(actionName);
            // A null description leaves the tooltip unset.
            if (longDescription != null)
                this.putValue(Action.SHORT_DESCRIPTION, longDescription);
        }

        CMEditFrameFileAction(String actionName, KeyStroke accelerator)
        {
            this(actionName);
            if (accelerator != null)
                this.putValue(Action.ACCELERATOR_KEY, accelerator);
        }

        CMEditFrameFileAction(String actionName, KeyStroke accelerator, String longDescription)
        {
            // Chains through the accelerator constructor, so the icon lookup runs only once.
            this(actionName, accelerator);
            if (longDescription != null)
                this.putValue(Action.SHORT_DESCRIPTION, longDescription);
        }

        /**
         * The action command is compared with each localized label in turn. If two labels were
         * equal, the first matching branch would win, and a command matching no label does
         * nothing. Each standard map sends a fixed code matching its place in fCmapAction, from 0
         * for autumn to 17 for winter, together with the model's color cell list size.
         */
        public void actionPerformed(ActionEvent evt)
        {                                          
            // get the text from the menu item clicked
            String eventAction = evt.getActionCommand();
            if(eventAction.equals(sRes.getString("cmedit.delete")))
            {
                fEditor.getModel().deleteSelectedMarkers();
            }
            else if(eventAction.equals(sRes.getString("cmedit.editmarkercolor")))
            {
                fEditor.getModel().chooseSelectedMarkerColor();
            }

            // load colormaps
            else if(eventAction.equals(sRes.getString( "cmeditmaps.autumn")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(0, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.bone")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(1, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.colorcube")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(2, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.cool")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(3, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.copper")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(4, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.flag")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(5, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.gray")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(6, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.hot")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(7, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.hsv")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(8, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.jet")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(9, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString("cmeditmaps.lines")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(10, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.pink")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(12, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.prism")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(13, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.spring")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(14, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.summer")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(15, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.white")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(16, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.winter")))
            {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(17, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            else if(eventAction.equals(sRes.getString( "cmeditmaps.parula")))
            {
                // Parula is tested last but still sends 11, its position in fCmapAction.
                fEditor.getMatlabQue().MATLAB_setStandardCmap(11, fEditor.getModel().getColorCellListSize(), fEditor);
            }
            // Display help stuff
            else if(eventAction.equals(sRes.getString("cmedit.cmedithelp")))
            {
                CMEditFrame.displayCmapEditorHelp();
            }
            else if(eventAction.equals(sRes.getString("cmedit.resetallaxes")))
            {
                fEditor.getMatlabQue().MATLAB_resetallaxes(fEditor);
            }
            else if(eventAction.equals(sRes.getString("cmedit.resetcurrentaxes")))
            {
                fEditor.getMatlabQue().MATLAB_resetcurrentaxes(fEditor);
            }
        }
    }

    class WindowHandler extends WindowAdapter
    {
        /**
         * Asks the closing window itself to close. The handler is added only to this frame, so
         * that is this frame.
         */
        public void windowClosing(WindowEvent e)
        {
            Window window = e.getWindow();
            if (window instanceof CMEditFrame)
            {
                 ((CMEditFrame)window).close();
            }

        }
    }

    class MyFocusTraversalPolicy extends DefaultFocusTraversalPolicy {
        private Component fFirstComponent = null;
        public MyFocusTraversalPolicy(Component comp) {
            fFirstComponent = comp;
        }

        /**
         * Overrides only the first component; every other traversal step comes from
         * DefaultFocusTraversalPolicy.
         */
        public Component getFirstComponent() {
            return fFirstComponent;
        }
    }

    class PanelListener implements ActionListener {
        // stores an instance of the original dialog box
        CMEditFrame frame;

        public PanelListener(CMEditFrame frame1) {
            frame = frame1;
        }

        public void dispose() {
            frame = null;
        }
      
        /**
         * OK and Apply send an update only after processText accepts the limits, and OK then
         * closes. Cancel resets the color map model only when the editor's auto-update is on, and
         * closes either way. Help opens the reference topic.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("OK"))
            {
                if (frame.processText())
                {
                    fEditor.getModel().sendMatlabUpdate();
                    frame.close();
                }
            }
            else if (e.getActionCommand().equals("Cancel"))
            {
                if (fEditor.getAutoUpdate())
                {
                    fEditor.getModel().resetColorMapModel();
                }
                frame.close();
            }
            else if (e.getActionCommand().equals("Apply"))
            {
                if (frame.processText())
                {
                    fEditor.getModel().sendMatlabUpdate();
                }
            }
            else if (e.getActionCommand().equals("Help"))
            {
                CMEditFrame.displayCmapEditorHelp();
            }
        }
    }

    public void setCurrentItemLabel(String newLabel)
    {
        // Replaces the title shown above the panel, which starts as the editor title from sRes.
        fTitleLabel.setText(newLabel);
    }

    public String getCurrentItemLabel()
    {
        return fTitleLabel.getText();
    }

    public void enableResetAxes(boolean value)
    {
        // Only the reset-current entry is toggled here; reset-all stays enabled.
        fResetCurrentAction.setEnabled(value);
    }

	public void addRemoveAxesMenuItems()
	{
		// Finds items by the names addMenuItem gave them. Entries not found are appended and
		// existing ones are left alone; this method only adds entries and never removes any.
		boolean resetAllFlag = false;
		boolean resetCurrentFlag = false;
		for(int i = 0; i < fToolsMenu.getItemCount(); i++)
		{
			if(fToolsMenu.getItem(i).getName().equals(fResetAllAction.getName()))
			{
				resetAllFlag = true;
			}
			else if(fToolsMenu.getItem(i).getName().equals(fResetCurrentAction.getName()))
			{
				resetCurrentFlag = true;
			}
		}
		if(resetAllFlag == false)
		{
			addMenuItem(fToolsMenu,fResetAllAction);
		}
		if(resetCurrentFlag == false)
		{
			addMenuItem(fToolsMenu, fResetCurrentAction);
		}
	}
}
