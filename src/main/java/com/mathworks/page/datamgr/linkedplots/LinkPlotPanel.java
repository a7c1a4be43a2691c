/*
 * Builds a strip drawn over a figure that either lists the graphics series linked to workspace
 * data or shows a message with a link to a source dialog, and slides that strip in and out of
 * view. addLinkPlotPanel creates the panel, stores the figure, calls init to build the child
 * components, and puts the panel in a transparent container laid out by the nested
 * DisplacedBorderLayout. open and close either set the layout's vertical shift at once or start a
 * 10 ms Swing timer; on each tick, animate moves the shift by fIncrement pixels until it reaches 0
 * or minus the preferred height. showGraphicsNames and setNoLinkState switch which sub-panels are
 * visible on the event dispatch thread, while BuildSrcDialogWorker and fireFigureCallback hand
 * work to MATLAB.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.hg.peer.HeavyweightLightweightContainerFactory;
import com.mathworks.hg.peer.TransparentPanel;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class LinkPlotPanel extends MJPanel {

    /**
     * Status codes passed to utSetNoLinkState: 2 shows the legend list and edit link, 1 shows the
     * no-source message with its click-here link, and 0 shows the message without the link.
     */
    private static int LINKED_GRAPHICS = 2;
    private static int UNLINKED_GRAPHICS = 1;
    private static int NO_GRAPHICS = 0;

    private MJPanel fClickHerePanel;
    private TwistOpenList fLegendTwistOpenList;

    private HyperLinkLabel  fEditLabel = new HyperLinkLabel();
        private HyperLinkLabel  fNoDataSourceLbl = new HyperLinkLabel();

        private MJPanel fLegendPanel;
        private MJButton fMinimizeButton;
        /**
         * Figure handle passed to MATLAB by BuildSrcDialogWorker and addOverlay; addLinkPlotPanel
         * sets it through setFigure before init runs.
         */
        private Object fFigure;
    private MJLabel fErrorLabel;
            private MJPanel fNoDataSource;
    private MJPanel fEditButtonPanel;

    /**
     * Holds the slide position shared by open, close and animate: a shift of 0 means fully shown,
     * and minus the preferred height means fully hidden above the container.
     */
    private DisplacedBorderLayout fDisplacedBorderLayout = new DisplacedBorderLayout();

    /**
     * Pixels added to the vertical shift on each timer tick: +2 slides the panel down into view
     * (open) and -2 slides it up out of view (close).
     */
    private int fIncrement = 2;
    private Timer fAnimationTimer;

    private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";
    private static final String key = "LinkPlotPanel.";
    /**
     * Keys are the prefix plus a suffix, so "Edithtml" is looked up as "LinkPlotPanel.Edithtml".
     */
    private ResourceBundle resources =
        ResourceBundle.getBundle(resStr);

    // This is for testing purpose.
    private static volatile boolean sUseAnimation = true;

    /*
     * Creates a new LinkPlotPanel.
     */
    LinkPlotPanel() {
        super(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));

        // The timer fires every 10 ms on the event dispatch thread, is started only by open or
        // close, and is stopped by animate at either end; with a 24 px tall panel and steps of 2,
        // a full slide takes 12 ticks, about 120 ms.
        fAnimationTimer = new Timer(10, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                animate();
            }
        });
    }

    // FOR TESTING ONLY
    public static void setUseAnimation(boolean val) {
        // With false, open and close skip the timer and set the end position directly on the event
        // dispatch thread.
        sUseAnimation = val;
    }

    public static void activateLinkMode(Object figure) {

        // Runs linkdata(figure, "on") in MATLAB, because fireFigureCallback puts the figure ahead
        // of the given arguments.
        fireFigureCallback(figure, "linkdata", new Object[]{"on"});

    }


    public static void fireFigureCallback(final Object fig, final String fcnName, Object[] fcnArgs) {

        // The figure becomes the first argument, so fcnArgs {"on"} becomes {fig, "on"}.
        final Object[] args = new Object[fcnArgs.length+1];
        args[0] = fig;
        for(int ii=0; ii<fcnArgs.length; ii++) {
            args[ii+1] = fcnArgs[ii];
        }

        // Run the callback once MATLAB is idle, only if the figure still exists.
        Matlab.whenMatlabIdle(new Runnable() {
        	public void run(){
                try {
                    // The figure may be deleted before MATLAB becomes idle, so ishghandle is asked
                    // first and fcnName runs only while the handle is still valid.
                    boolean exists = ((boolean[]) Matlab.mtFevalConsoleOutput("ishghandle",
                                new Object[] { fig }, 1))[0];
                    if (exists) {
                        Matlab.mtFevalConsoleOutput(fcnName, args,
                            0);
                    }
                } catch (Exception e) {
                }
            }});
    }


    /** Initializes the object.
     *
     *  Must be called form the AWT thread.
     */
    private void init(ChartObjectProxyFactory.SeriesProxy[] gObjProxies, boolean[] errorState,
        boolean isEmpty) {
        // Every component that utSetNoLinkState and utShowGraphicsNames touch is created below,
        // which is why showGraphicsNames is called only at the end of init.
        setName("LinkPlotPanel");

        fLegendTwistOpenList = new TwistOpenList();
        fLegendTwistOpenList.setName("LinkPlotPanel:LegendTwistOpenList");

            // Basically we have two panels. One in which we present the user a list of variables
            // that we are currently linked to and one in which we presented a hyperlink about
            // trying to link to their data.
        fEditLabel.setBackground(UIManager.getColor("TextField.background"));
        fEditLabel.setBorder(BorderFactory.createEmptyBorder(0,5,0,15));
        fEditLabel.setText(resources.getString(key + "Edithtml"));
        fEditLabel.setName("LinkPlotPanel:editHyperlink");
        fEditLabel.setToolTipText(resources.getString(key + "EditTooltip"));

        // A click starts a BuildSrcDialogWorker, which shows a wait cursor on this label until
        // MATLAB has built the source dialog.
        fEditLabel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                //builds the source dialog
                        new BuildSrcDialogWorker(fEditLabel).start();
                }
            });

        // Made visible by utShowGraphicsNames only when at least one errorState entry is true.
        fErrorLabel  =  new MJLabel(resources.getString(key + "FailingLinks"),
                                    LegendEntry.createErrorIcon(),
                                    SwingConstants.LEFT);
        fErrorLabel.setName("LinkPlotPanel:failingLinks");
        fErrorLabel.setBorder(BorderFactory.createEmptyBorder(0, // top
                                                    5, // left
                                                    0, // bottom
                                                    5 // right
                                                    ));
        // Hidden until a failing link is reported.
        fErrorLabel.setVisible(false);

            // Let's package that fella.
            fEditButtonPanel = new MJPanel(new BorderLayout(5,5));
            // The error text takes the centre and the edit link stays at the east edge, so the
            // link keeps its preferred width.
            fEditButtonPanel.add(fErrorLabel, BorderLayout.CENTER);
            fEditButtonPanel.add(fEditLabel, BorderLayout.EAST);
        fEditButtonPanel.setBackground(UIManager.getColor("TextField.background"));
                fEditButtonPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));

            // Panel shown when there are no data sources.
            fNoDataSource = new MJPanel();
        fNoDataSource.setLayout(new BoxLayout(fNoDataSource, BoxLayout.LINE_AXIS));
        fNoDataSource.setBackground(UIManager.getColor("TextField.background"));
        fNoDataSource.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Link to the source browsing dialog.
        fNoDataSourceLbl = new HyperLinkLabel(resources.getString(key + "Here"),
                                new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                new BuildSrcDialogWorker(fNoDataSourceLbl).start();
                }
        });
        // Like the edit link, this label opens the source dialog through a BuildSrcDialogWorker
        // when clicked.
        fNoDataSourceLbl.setName("LinkPlotPanel:fixitLabel");
            MJLabel noDataSourceMessageLbl = new MJLabel(resources.getString(key + "NoDataSrcs"),
                    LegendEntry.createErrorIcon(), SwingConstants.LEFT);
            noDataSourceMessageLbl.setName("LinkPlotPanel:noDataSrcs");

            fNoDataSource.add (noDataSourceMessageLbl);

        // Wrapping the link in its own panel lets utSetNoLinkState hide the link while keeping the
        // message: NO_GRAPHICS hides it and UNLINKED_GRAPHICS shows it.
        fClickHerePanel = new MJPanel();
            fClickHerePanel.setBackground(UIManager.getColor("TextField.background"));
        fClickHerePanel.setLayout(new BoxLayout(fClickHerePanel, BoxLayout.LINE_AXIS));
        fClickHerePanel.add(fNoDataSourceLbl);

        fNoDataSource.add(fClickHerePanel);

                // Stays hidden until a non-linked status is set.
                fNoDataSource.setVisible(false);


        // utSetNoLinkState shows either the list and edit panel or the no-source panel, never
        // both, so only one side of this layout carries content at a time.
        fLegendPanel = new MJPanel(new BorderLayout());
        fLegendPanel.setBackground(UIManager.getColor("TextField.background"));
            fLegendPanel.add(fNoDataSource, BorderLayout.WEST);
            fLegendPanel.add(fEditButtonPanel, BorderLayout.EAST);
        fLegendPanel.add(fLegendTwistOpenList, BorderLayout.CENTER);

        // This button toggles fLegendPanel; when the legend is hidden, only the button stays
        // visible against the right edge.
        fMinimizeButton = new MJButton(new ImageIcon(
                                        LinkPlotPanel.class.getResource(
                                            "/com/mathworks/page/datamgr/resources/moveright.gif")));
                fMinimizeButton.setFocusPainted(false);
                if (MJUtilities.isHighContrast()) {
                    fMinimizeButton
                        .setBorder(BorderFactory.createLineBorder(Color.white));
                }
                else {
                    fMinimizeButton
                        .setBorder(BorderFactory.createLineBorder(Color.lightGray));

                }
        // Prevent altering the size of the button.
        Insets insets = fMinimizeButton.getMargin();
        // Zeroing the top and bottom margins keeps the button from making the strip taller than
        // its other content.
        insets.top = 0;
        insets.bottom = 0;
        fMinimizeButton.setMargin(insets);

        fMinimizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Shown state: the left inset is 5 and the layout uses the full width. Hidden
                    // state: the left inset is 0 and the layout is right-minimized, so the panel
                    // takes only its preferred width, roughly the button, at the right edge.
                    fLegendPanel.setVisible(!fLegendPanel.isVisible());
                    if (fLegendPanel.isVisible()) {
                        LinkPlotPanel.this.setBorder(BorderFactory.createEmptyBorder(1, // top
                                                                       5, // left
                                                                       1, // bottom
                                                                       1 // right
                                                                       ));
                        fDisplacedBorderLayout.setRightMinimized(false);
                        fMinimizeButton.setIcon(new ImageIcon(LinkPlotPanel.class.getResource(
                                      "/com/mathworks/page/datamgr/resources/moveright.gif")));
                    } else {
                        LinkPlotPanel.this.setBorder(BorderFactory.createEmptyBorder(1, // top
                                                                       0, // left
                                                                       1, // bottom
                                                                       1 // right
                                                                       ));
                        fDisplacedBorderLayout.setRightMinimized(true);
                        fMinimizeButton.setIcon(new ImageIcon(LinkPlotPanel.class.getResource(
                                      "/com/mathworks/page/datamgr/resources/moveleft.gif")));
                    }
                    // Lays out the children for the new border and visibility, then revalidates
                    // the figure container so the change appears.
                    doLayout();
                    refreshFigure();
                }
            });
        fMinimizeButton.setName("LinkPlotPanel:MinimizeButton");

        add(fMinimizeButton, BorderLayout.EAST);

                add(fLegendPanel, BorderLayout.CENTER);
        showGraphicsNames(gObjProxies, errorState, isEmpty);

                // Starts fully hidden; the shift is computed after all children are added, so the
                // height includes them.
                fDisplacedBorderLayout.setVerticalShift(-getPreferredSize().height);

    }


    // Test hook.
    public void clickFixLinkForTesting() {
        // Has the same effect as clicking the no-data-source link.
        new BuildSrcDialogWorker(fNoDataSourceLbl).start();
    }

    private DisplacedBorderLayout getDisplacedBorderLayout() {
        return fDisplacedBorderLayout;
    }

    private void setFigure(Object f) { fFigure = f; }

    public void open() {
        // Returns if the panel is already fully open. An animated open resets the shift to fully
        // hidden, so an open during a partial close restarts the slide from the top.
        if (fDisplacedBorderLayout.getVerticalShift() >= 0) return;
        if (!sUseAnimation) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        setVisible(true);
                        fDisplacedBorderLayout.setVerticalShift(0);
                        getParent().doLayout();
                        refreshFigure();
                    }
                });
            return;
        }
        // The shift is set to fully hidden before the timer runs, so every animated open starts
        // from the same position.
        fIncrement = 2;
        fDisplacedBorderLayout.setVerticalShift(-getPreferredSize().height);
        if (!fAnimationTimer.isRunning()) {
            fAnimationTimer.start();
        }
    }

    public void close() {
        // Returns if the panel is already fully hidden. An animated close keeps the current shift
        // and only reverses direction.
        if (fDisplacedBorderLayout.getVerticalShift() <= -getPreferredSize().height) return;
        if (!sUseAnimation) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        setVisible(false);
                        fDisplacedBorderLayout.setVerticalShift(-getPreferredSize().height);
                        getParent().doLayout();
                        refreshFigure();
                    }
                });
            return;
        }
        fIncrement = -2;
        if (!fAnimationTimer.isRunning()) {
            fAnimationTimer.start();
        }
    }

    private void animate() {
        // Example with a 24 px panel: opening goes -24, -22, …, 0, and at 0 the shift is clamped
        // and the timer stops; closing goes down to -24, where the panel is hidden, clamped and
        // the timer stops. The panel is made invisible only at the fully closed end.
        int vshift = fDisplacedBorderLayout.getVerticalShift() + fIncrement;
        if (vshift >= 0) {
            vshift = 0;
            fAnimationTimer.stop();
        } else if (vshift <= -getPreferredSize().height) {
            setVisible(false);
            vshift = -getPreferredSize().height;
            fAnimationTimer.stop();
        } else {
            setVisible(true);
        }

        fDisplacedBorderLayout.setVerticalShift(vshift);
        // The parent is the transparent container from addLinkPlotPanel; its doLayout applies the
        // new shift through DisplacedBorderLayout.
        getParent().doLayout();
        refreshFigure();
    }

    private void refreshFigure() {
        // Revalidates the nearest figure panel container above this panel; if there is none,
        // nothing is refreshed.
        Component ancestor = SwingUtilities.getAncestorOfClass(HeavyweightLightweightContainerFactory.FigurePanelContainerLight.class, this);
        if (ancestor != null)
            ancestor.revalidate();
    }

    /*
     * Defines the Linking controller status in the absence of graphics.
     *
     * To be called from any thread.
     */
    public void setNoLinkState(final int status) {
        // Runs at once on the event dispatch thread; from any other thread the change is queued
        // with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            utSetNoLinkState(status);
        } else { // execute on EDT
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utSetNoLinkState(status);
                }
            });
        }
    }

    /*
     * Called from AWT thread only.
     */
    private void utSetNoLinkState(final int status) {
        // Visibility is chosen by exact comparison, so any status other than 2 or 1 behaves like
        // NO_GRAPHICS.
        fEditButtonPanel.setVisible(status == LINKED_GRAPHICS);
        fLegendTwistOpenList.setVisible(status == LINKED_GRAPHICS);
            fNoDataSource.setVisible(status != LINKED_GRAPHICS);
        fClickHerePanel.setVisible(status == UNLINKED_GRAPHICS);

        refreshFigure();
    }

    /*
     * Set the names of the graphics objects currently linked.
     *
     * This method can be called from either MATLAB Thread or AWT Thread.
     */
    public void showGraphicsNames(final ChartObjectProxyFactory.SeriesProxy[] gObjProxies,
        final boolean[] errorState, final boolean isEmpty) {

        // The update is queued only when called off the event dispatch thread while MATLAB is
        // available; in every other case it runs on the calling thread.
        if (!SwingUtilities.isEventDispatchThread() && Matlab.isMatlabAvailable()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utShowGraphicsNames(gObjProxies, errorState, isEmpty);
                }
            });
        } else {
            utShowGraphicsNames(gObjProxies, errorState, isEmpty);
        }
    }

    /*
     * Shows the legend entries, or the no-link state when there are no graphics.
     */

    private void utShowGraphicsNames(ChartObjectProxyFactory.SeriesProxy[] gObjProxies,
        boolean[] errorState, boolean isEmpty) {

        // errorState is read in parallel with gObjProxies, so it needs at least as many entries. A
        // null or empty proxy array falls to the else branch, where isEmpty selects NO_GRAPHICS or
        // UNLINKED_GRAPHICS.
        if (gObjProxies != null && gObjProxies.length != 0) {
            // Each graphics is linked
            utSetNoLinkState(LINKED_GRAPHICS);
            LegendEntry[] entrys = new LegendEntry[gObjProxies.length];
            boolean showErrorLabel = false;
            for (int i = 0; i < gObjProxies.length; i++) {
                entrys[i] = new LegendEntry(gObjProxies[i], errorState[i]);
                if (errorState[i]) {
                    showErrorLabel = true;
                }
            }
            // The error label is shown if any one entry is failing; for example, flags {false,
            // true} show it.
            fErrorLabel.setVisible(showErrorLabel);
            fLegendTwistOpenList.setLegendItems(entrys);
        } else {
            // no graphics
            if (isEmpty) {
                utSetNoLinkState(NO_GRAPHICS);
            } else {
                utSetNoLinkState(UNLINKED_GRAPHICS);
            }
        }
    }

    public static LinkPlotPanel addLinkPlotPanel(Object figure, ChartObjectProxyFactory.SeriesProxy[] gObjProxies,
        boolean[] errorState, boolean isEmpty) {
        // Must be called on the event dispatch thread unless MATLAB is unavailable, because init
        // builds Swing components directly.
        assert SwingUtilities.isEventDispatchThread() || !Matlab.isMatlabAvailable();
        LinkPlotPanel linkPanel = new LinkPlotPanel();
        linkPanel.setFigure(figure);
        // setFigure runs first so that the workers started from init's links already have the
        // figure.
        linkPanel.init(gObjProxies, errorState, isEmpty);
        // DisplacedBorderLayout ignores addLayoutComponent and places the children it finds at
        // layout time, so adding the panel before setLayout still works. Callers reach this
        // container through getParent.
        TransparentPanel container = new TransparentPanel();
        container.setOpaque(false);
        container.add(linkPanel);
        // Starts invisible; open or animate makes it visible.
        linkPanel.setVisible(false);
        container.setLayout(linkPanel.getDisplacedBorderLayout());
        return linkPanel;
    }


    /**
     * The wait cursor is set on the clicked label in the constructor. runOnMatlabThread calls
     * datamanager.sourceDialogBuilder(fFigure, "build") and logs any exception, and the cursor
     * returns to a hand on the event dispatch thread afterwards.
     */
    private class BuildSrcDialogWorker extends MatlabWorker<Object> {
        private HyperLinkLabel fLabel;

        BuildSrcDialogWorker(HyperLinkLabel legendLabelBld){
            super();
            fLabel = legendLabelBld;
            fLabel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }

        @Override
        public Object runOnMatlabThread() {
            try {
                    String linkedplots_script_Fncn = "datamanager.sourceDialogBuilder";
                    Matlab.mtFeval(linkedplots_script_Fncn, new Object[] {fFigure , "build"} , 0);
            } catch (Exception e) {
                    Log.log(e.toString());
            }
            return null;
        }

        @Override
        public void runOnAWTEventDispatchThread(Object result) {
            // Runs after the MATLAB call finishes, including when it threw, so the wait cursor is
            // always replaced.
            fLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }


    /**
     * Places every child at y equal to the vertical shift with its preferred height, so a negative
     * shift moves it above the container's top edge. It reports zero height, so the container
     * takes no vertical space of its own. Example: container width 400, child preferred size
     * 60×24, right-minimized, shift -10 gives bounds (340, -10, 60, 24).
     */
    private static class DisplacedBorderLayout implements LayoutManager {
        private int iVerticalShift = 0;
        private boolean iRightMinimized = false;

        public void layoutContainer(Container parent) {
            for (Component c : parent.getComponents()) {
                Rectangle bounds = parent.getBounds();
                if (iRightMinimized) {
                    c.setBounds(bounds.width - c.getPreferredSize().width,
                                iVerticalShift,
                                c.getPreferredSize().width,
                                c.getPreferredSize().height);
                } else {
                    c.setBounds(0,
                                iVerticalShift,
                                bounds.width,
                                c.getPreferredSize().height);
                }
            }
        }

        public void addLayoutComponent(String s, Component c) {
        }

        public Dimension minimumLayoutSize(Container parent) {
            // Zero height keeps the overlay container from taking space in the layout above it;
            // the panel is drawn through the shift alone.
            return new Dimension(parent.getBounds().width, 0);
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(parent.getBounds().width, 0);
        }

        public void removeLayoutComponent(Component c) {
        }

        private void setVerticalShift(int iVerticalShift) {
            this.iVerticalShift = iVerticalShift;
        }

        private int getVerticalShift() {
            return iVerticalShift;
        }

        private void setRightMinimized(boolean b) {
            this.iRightMinimized = b;
        }
    }

    /**
     * Calls MATLAB javacomponent with the parent container, "Overlay" and the figure, asking for
     * one output. It relies on addLinkPlotPanel having placed this panel in its container first,
     * and any exception is logged.
     */
    public void addOverlay() {
                    try {
                        Matlab.mtFeval("javacomponent",
                                       new Object[] {getParent(), "Overlay", fFigure},
                                       1);
                    } catch (Exception e) {
                        Log.log(e.toString());
                    }
    }

}
