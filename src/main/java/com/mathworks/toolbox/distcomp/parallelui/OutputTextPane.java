package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyledLabel;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.toolbox.distcomp.parallelui.OutputCollection.CommandRecord;
import com.mathworks.toolbox.distcomp.parallelui.OutputCollection.OutputDocument;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractCopyAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Text pane showing the output of an OutputWindow. 
 */
class OutputTextPane extends MJTextPane implements Actions.Contributor,
                                                   OutputComponent {
    /**
     * The owner output window
     */
    private OutputWindow fOutputWindow;
    
    /**
     * Alternative main component background color
     */
    private Color        fAltBackground;
    /**
     * The original text area background color that 
     * the alternative color was derived from
     */
    private Color        fAltReference;
    /**
     * Command flag background color
     */
    private Color        fCommandBackground;
    /**
     * The original text area selection color that 
     * the command color was derived from
     */
    private Color        fCommandReference;
    
    /**
     * Document listener to validate changes
     */
    private DocumentListener fDocumentListener;

    /**
     * Whether the command text is visible or not
     */
    private boolean          fShowCommandText = true;
    /**
     * Information about a command to highlight
     * when command text is showing
     */
    private Object           fCommandHighlight;
    /**
     * Starting position of a command to highlight when
     * command text is not showing
     */
    private int              fHighlightStart = -1;
    /**
     * Timer to remove highlight
     */
    private Timer            fHighlightTimer;
    
    /**
     * Action enabling the copying of text to the clipboard
     */
    private MJAbstractAction fCopyAction = new CopyAction();
    
    /**
     * Scroller object to post with the event queue to 
     * ensure that text is scrolled into view when appended
     * and display is revalidated.
     */
    private BottomLeftScroller fBottomLeftScroller;

    /**
     * The characters to represent the longest command prompt
     */
    private static char[] sLongPromptChars = new char[0];

    /**
     * The amount of left inset to use in rendering the output area
     */
    private static int sTextLeftInset;
    /**
     * The size of a horizontal gap to place between the side edge and the tag line
     */
    private static final int EDGE_TAG_GAP = 3;
    /**
     * The size of a vertical line between the tag line and the text
     */
    private static final int TAG_LINE_GAP = 3;
    /**
     * The size of a horizontal gap to place between the command tag and the text
     */
    private static final int LINE_TEXT_GAP = 3;
    /**
     * The size of a horizontal gap to place between the command tag and the command prompt
     */
    private static final int PROMPT_COMMAND_GAP = 7;
    /**
     * The total size of the horizontal gap on the left within the view
     */
    private static final int TOTAL_GAP = EDGE_TAG_GAP + TAG_LINE_GAP + LINE_TEXT_GAP;
    
    /**
     * The duration to show a highlight, in milliseconds
     */
    private static final int HIGHLIGHT_DURATION = 5 * 1000;
    
    
    /**
     * Adjust the size of the left inset used by the output text pane to accomodate the given
     * string representing the longest command prompt.
     */
    static void setLongestPrompt(final String prompt) {
        // Shared by every output pane. The inset is only recomputed when a view next asks for it,
        // so nothing is relaid out here.
        sLongPromptChars = prompt.toCharArray();
    }

    /**
     * Creates an text pane for the given OutputWindow and uses the 
     * given actions to register as a provider of copy and select all functionality.
     */
    OutputTextPane(final OutputWindow window, final Actions actions) {
        super();
        
        fOutputWindow = window;
        
        setEditorKit(OutputEditorKit.getInstance());
        
        // Installs a DropTarget whose listener rejects every drag and drop, so nothing can be
        // dropped into the output.
        new DropTarget(this, new DropListener());
        
        // The caret shares the disabled text color and does not blink.
        setCaretColor(getDisabledTextColor());
        
        final Caret caret = getCaret();
        caret.setBlinkRate(0);
        // NEVER_UPDATE keeps appended text from moving the caret and scrolling the view. Scrolling
        // is handled by BottomLeftScroller.
        if (caret instanceof DefaultCaret) {
            ((DefaultCaret)caret).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        }
        
        // A null cursor inherits the parent's. HyperLinkListener returns to null when the mouse
        // leaves a link.
        setCursor(null);
        
        setWrapping(false);
        
        final HyperLinkListener hyperLinkListener = new HyperLinkListener();
        addMouseListener(hyperLinkListener);
        addMouseMotionListener(hyperLinkListener);
        
        final CommandTipListener tipListener = new CommandTipListener();
        addMouseListener(tipListener);
        addMouseMotionListener(tipListener);
        
        addCaretListener(new CaretListener() {
            public void caretUpdate(final CaretEvent e) {
                // Copy is enabled only while the selection is non-empty.
                fCopyAction.setEnabled(e.getDot() != e.getMark());
            }
        });
        
        fHighlightTimer = new Timer(HIGHLIGHT_DURATION, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                removeCommandHighlight();
            }
        });
        // One-shot, so each highlight is removed once.
        fHighlightTimer.setRepeats(false);

        actions.registerContribution(Actions.Type.COPY, this);
        actions.registerContribution(Actions.Type.SELECT_ALL, this);
        
        // Only move to the previous word when the document has content
        final ActionMap actionMap = getActionMap();
        final Action prevWordAction = actionMap.get(DefaultEditorKit.previousWordAction);
        actionMap.put(DefaultEditorKit.previousWordAction, new MJAbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                if (getDocument().getLength() > 0) {
                    prevWordAction.actionPerformed(e);
                }
            }
        });
        // Replaces the default copy with CopyAction, which leaves out hidden command lines.
        actionMap.put(DefaultEditorKit.copyAction, fCopyAction);
    }

    /**
     * Override to establish document validation of OutputDocument.
     */
    public void setDocument(final Document document) {
        final Document currentDocument = getDocument();
        // The listener is moved from the old document to the new one. It is created once and then
        // reused.
        if (currentDocument != null &&
            fDocumentListener != null) {
            currentDocument.removeDocumentListener(fDocumentListener);
        }
        if (fDocumentListener == null) {
            fDocumentListener = new LocalDocumentListener();
        }
        
        super.setDocument(document);
        
        // Only an OutputDocument gets the listener, so other documents cause no revalidate or
        // scroll.
        if (document instanceof OutputDocument) {
            ((OutputDocument)document).addDocumentListener(fDocumentListener);
        }
        scrollToBottomLeft();
    }
    
    // Documented by Actions.Contributor
    public Action getAction(final Actions.Type actionType) {
        switch (actionType) {
        case COPY:
            return fCopyAction;
            
        case SELECT_ALL:
            // COPY returns the shared action so its enabled state tracks the caret; SELECT_ALL and
            // CLEAR_OUTPUT get new instances; other types return null.
            return new SelectAllAction();
            
        case CLEAR_OUTPUT:
            return new ClearAction();
        }
        return null;
    }
    
    // Documented by Actions.Contributor
    public Component getActionFocusComponent() {
        return this;
    }
    
    /**
     * Adjust the style defined for the component when the foreground
     * is changed.
     */
    public void setForeground(final Color foreground) {
        super.setForeground(foreground);
        final StyledDocument document = getStyledDocument();
        if (document != null) {
            // Keeps the document's default style in step, so text without an explicit color
            // follows the new foreground.
            StyleConstants.setForeground(document.getStyle(StyleContext.DEFAULT_STYLE), foreground);
        }
    }
    
    /**
     * Sets the background color to use for separating rows in the output.
     */
    void setAltBackground(final Color altBackground) {
        fAltBackground = altBackground;
        fAltReference = null;
    }
    
    /**
     * Returns an alternate color to use in distinguishing between different 
     * component outputs.
     */
    Color getAltBackground() {
        // Reuses the cached shade while the background it was derived from is unchanged. An
        // explicitly set color (reference null) is kept whatever the background is.
        if (fAltBackground != null && 
            (fAltReference == null || fAltReference.equals(getBackground()))) {
            return fAltBackground;
        }
        
        // Create a shade which is a little different
        fAltReference = getBackground();
        final float[] hsb = Color.RGBtoHSB(fAltReference.getRed(), fAltReference.getGreen(), fAltReference.getBlue(), null);
        // Shifts brightness by 0.1 toward the middle, so the result stays within 0..1. Example:
        // white (1.0) gives 0.9, black (0.0) gives 0.1.
        if (hsb[2] < 0.5f) {
            hsb[2] += 0.1f;
        } else {
            hsb[2] -= 0.1f;
        }
        fAltBackground = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        
        return fAltBackground;            
    }
    
    /**
     * Sets the background color to use for command output.
     */
    void setCommandBackground(final Color commandBackground) {
        fCommandBackground = commandBackground;
        fCommandReference = null;
    }
    
    /**
     * Returns the background color to use for command lines.
     */
    Color getCommandBackground() {
        // Same caching rule as getAltBackground, keyed on the selection color.
        if (fCommandBackground != null && 
            (fCommandReference == null || fCommandReference.equals(getSelectionColor()))) {
            return fCommandBackground;
        }
        
        // Create a shade which is a little different to selection color - mostly desaturate, or maybe darken...
        fCommandReference = getSelectionColor();
        final float[] hsb = Color.RGBtoHSB(fCommandReference.getRed(), fCommandReference.getGreen(), fCommandReference.getBlue(), null);
        // Keeps the selection hue. Dark backgrounds get brightness 0.15. Light ones get saturation
        // capped at 0.2 and brightness 0.85.
        if (ColorUtils.isDark(getBackground())) {
            hsb[2] = 0.15f;
        } else {
            if (hsb[1] > 0.2f) {
                hsb[1] = 0.2f;
            }
            hsb[2] = 0.85f;
        }
        fCommandBackground = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        
        return fCommandBackground;            
    }
    
    // Documented by OutputComponent
    public void setShowCommandText(final boolean showCommandText) {
        if (fShowCommandText != showCommandText) {
            fShowCommandText = showCommandText;
            // Capture the scroll state and the model offset at the top-left before refresh()
            // changes line heights. Pixel positions are stale afterwards, but the offset is not.
            final boolean atBottom = isAtBottom();
            final Point topPoint = getVisibleRect().getLocation();
            final int topPosition = viewToModel(topPoint);
            final Document document = getDocument();
            if (document instanceof OutputDocument) {
                ((OutputDocument)document).refresh();
            }
            if (atBottom) {
                scrollToBottomImmediately();
            } else {
                if (getParent() instanceof JViewport) {
                    try {
                        final JViewport viewport = (JViewport) getParent();
                        // Map the same offset back into the new layout and keep the old horizontal
                        // position, so the same text stays at the top.
                        final Rectangle topRect = modelToView(topPosition);
                        if (topRect != null) {
                            final Point topNew = topRect.getLocation();
                            topNew.x = topPoint.x;
                            viewport.setViewPosition(topNew);
                        }
                    } catch (final BadLocationException e) {
                        // Ignore
                    }
                }
            }
        }
    }
    
    // Documented by OutputComponent
    public boolean isShowingCommandText() {
        return fShowCommandText;
    }
    
    // Documented by OutputComponent
    public void showCorrespondingOutput(final CommandRecord commandRecord) {
        // Only one command highlight exists at a time, so the previous one is cleared first.
        removeCommandHighlight();
        final Document document = getDocument();
        if (document instanceof OutputDocument) {
            final Element element = ((OutputDocument)document).getElement(commandRecord);
            if (element != null) {
                try {
                    final Point outputPoint = modelToView(element.getStartOffset()).getLocation();
                    if (getParent() instanceof JViewport) {
                        final JViewport viewport = (JViewport) getParent();
                        final Rectangle visibleRect = viewport.getViewRect();
                        final Point newPoint = new Point();
                        // Output above the view moves to the top. Output below the middle is
                        // centred. Output between the top and the middle needs no scroll.
                        if (outputPoint.y < visibleRect.y) {
                            // Above visible region - just scroll so that it shows at top
                            newPoint.y = outputPoint.y;
                            viewport.setViewPosition(newPoint);
                        } else if (outputPoint.y > visibleRect.y + visibleRect.height / 2) {
                            // Below middle of visible region - scroll so output point is in middle
                            newPoint.y = outputPoint.y - visibleRect.height / 2;
                            // Near the start of the document, centring would give a negative
                            // position, so it is clamped to 0.
                            if (newPoint.y < 0) {
                                newPoint.y = 0;
                            }
                            viewport.setViewPosition(newPoint);
                        }
                    }
                    // With command text visible, a highlighter spans the command. With it hidden,
                    // the line is a thin strip, and OutputView.paint fills it with the selection
                    // color when its start equals fHighlightStart.
                    if (fShowCommandText) {
                        fCommandHighlight = getHighlighter().addHighlight(element.getStartOffset(), element.getEndOffset(), new DefaultHighlighter.DefaultHighlightPainter(null));
                    } else {
                        fHighlightStart = element.getStartOffset();
                        final Rectangle commandRect = modelToView(fHighlightStart);
                        commandRect.x = 0;
                        // The repaint covers the full width, because the strip is painted across
                        // the whole row and not just under the text.
                        commandRect.width = getWidth();
                        repaint(commandRect);
                    }
                    // restart() gives each new highlight the full HIGHLIGHT_DURATION, even if an
                    // earlier one was still timing.
                    fHighlightTimer.restart();
                } catch (final BadLocationException e) {
                    // Ignore
                }
            }
        }
    }
    
    // Documented by OutputComponent
    public void clear() {
        final Document document = getDocument();
        if (document instanceof OutputDocument) {
            ((OutputDocument)document).clear();
        }
    }
    
    // Documented by OutputComponent
    public void setKeyRedirector(final KeyListener keyRedirector) {
        // Each call adds another listener; earlier ones stay registered.
        addKeyListener(keyRedirector);
    }
    
    // Documented by OutputComponent
    public JComponent getComponent() {
        return this;
    }

    /**
     * Ensure that the view bottom-left corner is shown.
     */
    void scrollToBottomLeft() {
        if (fBottomLeftScroller == null) {
            fBottomLeftScroller = new BottomLeftScroller();
        }
        fBottomLeftScroller.post();
    }
    
    /**
     * Posts a runnable through the EventQueue to scroll to the bottom left, trying to do so
     * even as the view is updating size to shove new items down.
     */
    private class BottomLeftScroller implements Runnable {
        /**
         * iIsPending merges any number of posts into one deferred run. iDeferCount sets how many
         * event-queue turns that run waits, so layout can grow the view first.
         */
        boolean iIsPending;
        int iDeferCount;
        /**
         * Scrolls at once and again later, because appended text may not have enlarged the view
         * yet when this is called.
         */
        void post() {
            scrollToLeftImmediately();
            scrollToBottomImmediately();
            if (!iIsPending) {
                iIsPending = true;
                iDeferCount = 1;
                EventQueue.invokeLater(this);
            }
        }
        public void run() {
            // With iDeferCount = 1 the first run scrolls. A larger start value would requeue that
            // many extra turns.
            iDeferCount--;
            if (iDeferCount > 0) {
                EventQueue.invokeLater(this);
            } else {
                scrollToLeftImmediately();
                scrollToBottomImmediately();
                iIsPending = false;
            }
        }
    }
    
    /**
     * Scrolls the enclosing scroll bar down so that it is shown at the bottom. 
     */
    private void scrollToBottomImmediately() {
        if (getParent() instanceof JViewport) {
            final JScrollPane scroller = (JScrollPane) getParent().getParent();
            final JScrollBar bar = scroller.getVerticalScrollBar();
            if (bar != null) { 
                // Maximum minus extent is the largest value the bar accepts, which means the
                // bottom.
                bar.setValue(bar.getMaximum() - bar.getModel().getExtent());
            }
        }
    }
    
    /**
     * Scrolls the enclosing scroll bar left so that it is shown at the left edge.
     */
    private void scrollToLeftImmediately() {
        if (getParent() instanceof JViewport) {
            final JScrollPane scroller = (JScrollPane) getParent().getParent();
            final JScrollBar bar = scroller.getHorizontalScrollBar();
            if (bar != null) { 
                // The minimum value is the left edge.
                bar.setValue(bar.getMinimum());
            }
        }
    }
    
    /**
     * Returns whether the view is scrolled to its lowest position.
     */
    private boolean isAtBottom() {
        boolean result = false;
        if (getParent() instanceof JViewport) {
            final JScrollPane scroller = (JScrollPane) getParent().getParent();
            final JScrollBar bar = scroller.getVerticalScrollBar();
            if (bar != null) { 
                // Exact equality: being one unit short of the bottom counts as not at the bottom.
                result = bar.getValue() == bar.getMaximum() - bar.getModel().getExtent();
            }
        }
        return result;
    }

    int getLeftInset() {
        final Graphics g = getGraphics();
        final int leftInset = OutputView.getLeftInset(g);
        // getGraphics() returns a new context, which is released here once measured.
        g.dispose();
        return leftInset;
    }

    /**
     * Removes the highlight for the current command.
     */
    private void removeCommandHighlight() {
        if (fCommandHighlight != null) {
            getHighlighter().removeHighlight(fCommandHighlight);
            fCommandHighlight = null;
        }
        if (fHighlightStart != -1) {
            try {
                final Rectangle viewRect = modelToView(fHighlightStart);
                viewRect.x = 0;
                viewRect.width = getWidth();
                // Reset to -1 before the repaint runs, so this row repaints with the command
                // background instead of the selection color.
                fHighlightStart = -1;
                repaint(viewRect);
            } catch (final BadLocationException e) {
                // Ignore
            }
        }
        // Stopped so an explicit removal leaves no pending timer that fires later.
        if (fHighlightTimer.isRunning()) {
            fHighlightTimer.stop();
        }
    }

    /**
     * Action to copy selected text.
     */
    private class CopyAction extends AbstractCopyAction {
        CopyAction() {
            setEnabled(getSelectionStart() != getSelectionEnd());
        }
        public void actionPerformed(final ActionEvent event) {
            if (getSelectionStart() != getSelectionEnd()) {
                try {
                    final StringBuilder str = new StringBuilder();
                    final StyledDocument doc = (StyledDocument)getDocument();
                    final int end = getSelectionEnd();
                    int start = getSelectionStart();
                    // Each pass moves start to the next paragraph's start, so the loop ends. Only
                    // the first and last paragraphs are clipped to the selection.
                    while (start < end) {
                        final Element par = doc.getParagraphElement(start);
                        final Integer source = (Integer)par.getAttributes().getAttribute("Source Attribute");
                        // Command lines (source 0) are only copied when command text is shown
                        if (fShowCommandText || (source == null || source != 0)) {
                            int paraEnd = par.getEndOffset();
                            // The last paragraph is cut at the selection end.
                            if (paraEnd > end) {
                                paraEnd = end;
                            }
                            str.append(doc.getText(start, paraEnd - start));
                            if (par.getEndOffset() + 1 < end && str.charAt(str.length() - 1) != '\n') {
                                str.append('\n');
                            }
                        }
                        start = par.getEndOffset();
                    }
                    // A selection that covers only hidden command lines copies nothing.
                    if (str.length() > 0) {
                        final String content = str.toString();
                        MJClipboard.getMJClipboard().setContents(content, null);
                        // On X Windows the primary selection is set as well.
                        if (PlatformInfo.isXWindows()) {
                            MJClipboard.getMJClipboard().setXSelectionContents(content);
                        }
                    }
                } catch (final BadLocationException e) {
                    // Ignore
                }
            }
        }
    }
    
    /**
     * Action to select all text within the pane.
     */
    private class SelectAllAction extends MJAbstractAction {
        SelectAllAction() {
            super(MJUtilities.intlString("action.SelectAll"));
        }
        public void actionPerformed(final ActionEvent event) {
            requestFocusInWindow();
            selectAll();
        }
    }
    
    /**
     * Action to clear the content of this text pane.
     */
    private class ClearAction extends MJAbstractAction {
        ClearAction() {
            super(ParallelUI.sRes.getString("action.Clear"));
        }
        public void actionPerformed(final ActionEvent event) {
            OutputTextPane.this.clear();
        }
    }
    
    /**
     * Editor kit for the output documents
     */
    private static class OutputEditorKit extends StyledEditorKit {
        private final ViewFactory fOutputViewFactory = new OutputViewFactory();
        private static OutputEditorKit sInstance;
        static OutputEditorKit getInstance() {
            // One kit, created on first use, is shared by all panes.
            if (sInstance == null) {
                sInstance = new OutputEditorKit();
            }
            return sInstance;
        }

        //Documented in StyledEditorKit.
        public ViewFactory getViewFactory() {
            return fOutputViewFactory;
        }
    }
    
    /**
     * Factory for output views.
     */
    private static class OutputViewFactory implements ViewFactory {
        /**
         * Non-paragraph elements get the standard styled-text views.
         */
        private final ViewFactory fDefaultFactory = new StyledEditorKit().getViewFactory();
        
        public View create(final Element element) {
            // Every paragraph is drawn by OutputView, which adds row backgrounds and tags.
            if (AbstractDocument.ParagraphElementName.equals(element.getName())) {
                return new OutputView(element);
            } else {
                return fDefaultFactory.create(element);
            }
        }
    }
    
    /**
     * The output view renders the lines of output from a source.
     * Each line shows differently colored background to its neighbourhing 
     * lines, and may show a source marker at the beginning of the line.
     */
    private static class OutputView extends ParagraphView {
        private Boolean iUseAltBackground;
        private Integer iSource;
        private String iPrompt;

        /**
         * Creates a view for the given element.
         */
        public OutputView(final Element element) {
            super(element);
        }

        /**
         * Reads rendering information from attributes. 
         */
        protected void setPropertiesFromAttributes() {
            super.setPropertiesFromAttributes();
            final AttributeSet attributes = getAttributes();
            // A missing attribute leaves the field null, and null is treated as an ordinary output
            // line.
            iUseAltBackground = attributes == null ? null : (Boolean)attributes.getAttribute("Toggle Attribute");
            iSource = attributes == null ? null : (Integer)attributes.getAttribute("Source Attribute");
            iPrompt = attributes == null ? null : (String)attributes.getAttribute("Prompt Attribute");
        }
        
        /**
         * Returns the left inset - primarily used to lay out the 
         * source identifiers. 
         */
        protected short getLeftInset() {
            final short leftInset;
            final Graphics g = getGraphics();
            if (g != null) {
                leftInset = (short) getLeftInset(g);
                g.dispose();
            } else {
                // Without a graphics context there are no font metrics, so the inset falls back to
                // 0.
                leftInset = 0;
            }
            return leftInset;
        }
        
        /**
         * Returns the left inset to use for this view - based on the
         * length of the longest command prompt.
         */
        static int getLeftInset(final Graphics g) {
            final FontMetrics metrics = g.getFontMetrics();
            final int tagSize = metrics.charsWidth(sLongPromptChars, 0, sLongPromptChars.length);
            // Side effect: the computed inset is also cached in the static sTextLeftInset, which
            // CommandViewer reads, so the tooltip uses the inset from the most recent paint.
            // Example: a prompt 20 px wide gives 3 + 3 + 3 + 20 + 1 = 31.
            sTextLeftInset = TOTAL_GAP + tagSize + 1;
            return (short)sTextLeftInset;
        }
        
        /**
         * Returns whether the view is to render including the command text.
         */
        private boolean showCommandText() {
            final Container container = getContainer();
            // Views inside any other container always show command text.
            return !(container instanceof OutputTextPane) || ((OutputTextPane)container).fShowCommandText;
        }

        // Overloaded to report reduced height if "doesn't need to be displayed"
        public float getMinimumSpan(final int axis) {
            // Hidden command lines (source 0) collapse to a 3-pixel strip in height only. Widths
            // are not affected.
            if (!showCommandText() && axis == Y_AXIS && (iSource != null && iSource.intValue() == 0)) {
                return 3.0f;
            } else {
                return super.getMinimumSpan(axis);
            }
        }

        // Overloaded to report reduced height if "doesn't need to be displayed"
        public float getPreferredSpan(final int axis) {
            if (!showCommandText() && axis == Y_AXIS && (iSource != null && iSource.intValue() == 0)) {
                return 3.0f;
            } else {
                return super.getPreferredSpan(axis);
            }
        }

        // Overloaded to report reduced height if "doesn't need to be displayed"
        public float getMaximumSpan(final int axis) {
            if (!showCommandText() && axis == Y_AXIS && (iSource != null && iSource.intValue() == 0)) {
                return 3.0f;
            } else {
                return super.getMaximumSpan(axis);
            }
        }

        /**
         * Paints the view - overloaded ParagraphView.paint to get a chance to display
         * the line row background and possibly the source tag or prompt in the background.
         *
         * @param g the rendering surface to use
         * @param a the allocated region to render into
         *
         * @see View#paint
         */
        public void paint(final Graphics g, final Shape a) {
            // Lines from an excluded source are not painted
            if (iSource != null && iSource.intValue() == Integer.MAX_VALUE) {
                return;
            }

            final Rectangle alloc = new Rectangle (a.getBounds());
            final short leftInset = getLeftInset();

            // Paint background and output id
            if (getContainer() instanceof OutputTextPane) {
                final OutputTextPane output = (OutputTextPane) getContainer();
                final Color color;
                final Color altColor; 
                if (iSource != null && iSource.intValue() == 0) {
                    // The highlighted command row is drawn in the selection color, and other
                    // command rows in the command background.
                    color = getStartOffset() == output.fHighlightStart ? output.getSelectionColor() : output.getCommandBackground();
                    altColor = output.getBackground();
                } else if (iUseAltBackground != null && iUseAltBackground.booleanValue()) {
                    color = output.getAltBackground();
                    altColor = output.getBackground();
                } else {
                    color = output.getBackground();
                    altColor = output.getAltBackground();
                }

                g.setColor(color);
                g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);

                // Draw separating line to alt line
                g.setColor(altColor);
                // The separator sits just left of the text column. Example: inset 31 puts it at
                // alloc.x + 27.
                final int lineX = alloc.x + leftInset - EDGE_TAG_GAP - 1;
                g.drawLine(lineX, alloc.y, lineX, alloc.y + alloc.height);
            }

            // Paint output id, or the prompt when command text is shown
            g.setColor(getContainer().getForeground());
            int sourceCount = 1;
            final Document document = getDocument();
            if (document instanceof OutputDocument) {
                sourceCount = ((OutputDocument)document).getSources().size();
            }
            // Source numbers only appear when output comes from more than one source. Prompts only
            // appear on command lines while command text is shown.
            if (iSource != null && ((iSource.intValue() > 0 && sourceCount > 1) || (iSource.intValue() == 0 && showCommandText()))) {
                final FontMetrics metrics = g.getFontMetrics();
                final String text = iSource.intValue() == 0 ? iPrompt : iSource.toString();
                final char[] chars = text.toCharArray();
                final int charsWidth = metrics.charsWidth(chars, 0, chars.length);
                // The tag is right-aligned to end TAG_LINE_GAP before the separator. Example:
                // inset 31 and a tag w px wide start at alloc.x + 24 - w.
                g.drawString(text, alloc.x + leftInset - EDGE_TAG_GAP - TAG_LINE_GAP - charsWidth - 1, alloc.y + metrics.getAscent());
            }

            // Paint the text
            if (showCommandText() || iSource == null || iSource.intValue() != 0) {
                super.paint(g, a);
            }
        }
    }
    
    /**
     * Listens to document events to ensure that the view is 
     * revalidated and scrolled to the bottom-left as needed.
     */
    private class LocalDocumentListener implements DocumentListener {

        public void insertUpdate(final DocumentEvent e) {
            fOutputWindow.revalidate();
            scrollToBottomLeft();
        }

        /**
         * Removals scroll to the bottom-left like insertions do.
         */
        public void removeUpdate(final DocumentEvent e) {
            fOutputWindow.revalidate();
            scrollToBottomLeft();
        }

        public void changedUpdate(final DocumentEvent e) {
            // Attribute-only changes revalidate without scrolling.
            fOutputWindow.revalidate();
        }
        
    }
    
    /**
     * Changes the mouse cursor if it is over a hyperlink.
     */
    private class HyperLinkListener extends MouseInputAdapter {
        OutputHyperLink iOverLink;
        public void mouseMoved(final MouseEvent e) {
            final OutputDocument document = getDocument() instanceof OutputDocument ? (OutputDocument)getDocument() : null;
            if (document != null) {
                final int pos = viewToModel(e.getPoint());
                // Offset 0 is treated as not over a link.
                if (pos == 0) {
                    setOverLink(null);
                } else {
                    final Element ele = document.getCharacterElement(pos);
                    final AttributeSet attributes = ele.getAttributes();
                    final OutputHyperLink link = (OutputHyperLink)attributes.getAttribute(HyperLinkScanner.HYPER_LINK_ATTRIBUTE);
                    if (link != iOverLink) {
                        setOverLink(link);
                    }
                }
            }
        }
        
        public void mouseExited(final MouseEvent e) {
            setOverLink(null);
        }
        
        public void mousePressed(final MouseEvent e) {
            if (iOverLink != null) {
                // A link is followed on mouse press, not on click.
                iOverLink.follow();
            }
        }

        private void setOverLink(final OutputHyperLink newLink) {
            if (newLink != iOverLink) {
                if (newLink == null) {
                    OutputTextPane.this.setCursor(null);
                } else if (iOverLink == null) {
                    OutputTextPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                iOverLink = newLink;
            }
        }
        
    }

    /**
     * Shows a tooltip containing a view of a command if the mouse is over
     * that command and command text is hidden.
     */
    private class CommandTipListener extends MouseInputAdapter {
        MPopup iTipPopup;
        String iCommand;
        CommandViewer iCommandViewer;
        
        public void mouseMoved(final MouseEvent e) {
            final OutputDocument document = getDocument() instanceof OutputDocument ? (OutputDocument)getDocument() : null;
            if (!fShowCommandText && document != null) {
                String commandStr = null;
                Element ele = null;
                final int pos = viewToModel(e.getPoint());
                // As with links, offset 0 counts as not over a command.
                if (pos != 0) {
                    ele = document.getParagraphElement(pos);
                    commandStr = document.getCommandString(ele);
                }
                // The popup is rebuilt only when the command string changes. Moving within one
                // command keeps it open.
                if ((iCommand == null && commandStr != null) || (iCommand != null && !iCommand.equals(commandStr))) {
                    hideTip();
                    if (commandStr != null) {
                        if (iCommandViewer == null) {
                            iCommandViewer = new CommandViewer();
                        }
                        iCommandViewer.set(document, ele);
                        iCommand = commandStr;
                        // The tip sits at the pane's left edge, placed so it ends level with the
                        // mouse.
                        final Point point = new Point(0, e.getY() - iCommandViewer.getPreferredSize().height);
                        SwingUtilities.convertPointToScreen(point, OutputTextPane.this);
                        iTipPopup = MPopup.getPopup(OutputTextPane.this, iCommandViewer, point.x, point.y);
                        iTipPopup.show();
                    }
                }
            }
        }

        public void mouseExited(final MouseEvent e) {
            hideTip();
        }

        public void mousePressed(final MouseEvent e) {
            hideTip();
        }

        private void hideTip() {
            if (iTipPopup != null) {
                iTipPopup.hide();
                iTipPopup = null;
                // iCommand is cleared so returning to the same command shows the tip again.
                iCommand = null;
            }
        }
    }

    /**
     * Panel to display a command at the command's normal indentation level
     * and at the command's normal font and style and color.
     */
    private class CommandViewer extends MJPanel {
        MJLabel iPromptLabel;
        StyledLabel iCommandLabel;
        
        CommandViewer() {
            super();
            // No layout manager is used; doLayout positions both labels by hand.
            setLayout(null);
            iPromptLabel = new MJLabel();
            iCommandLabel = new StyledLabel();
            iPromptLabel.setOpaque(false);
            iCommandLabel.setOpaque(false);
            add(iPromptLabel);
            add(iCommandLabel);
        }
        
        void set(final OutputDocument document, final Element ele) {
            iPromptLabel.setText(document.getPromptString(ele));
            iCommandLabel.setText(document.getCommandString(ele));
            iCommandLabel.setStyleRanges(document.getStyleRanges(ele));
            
            final Font font = OutputTextPane.this.getFont();
            iPromptLabel.setFont(font);
            iCommandLabel.setFont(font);
            
            final Color fgColor = OutputTextPane.this.getForeground();
            iPromptLabel.setForeground(fgColor);
            iCommandLabel.setForeground(fgColor);
            
            setBackground(OutputTextPane.this.getCommandBackground());
            setBorder(BorderFactory.createLineBorder(fgColor));
        }
        
        public void doLayout() {
            final Insets insets = getInsets();
            final Dimension promptSize = iPromptLabel.getPreferredSize();
            // The prompt ends PROMPT_COMMAND_GAP before the command text, matching the pane's text
            // column. Example: inset 31 and a 14 px prompt give x = 31 - 7 - 14 + 3 = 13, with the
            // command at 34.
            iPromptLabel.setBounds(sTextLeftInset - PROMPT_COMMAND_GAP - promptSize.width + EDGE_TAG_GAP, 
                    insets.top, promptSize.width, promptSize.height);
            final Dimension commandSize = iCommandLabel.getPreferredSize();
            iCommandLabel.setBounds(sTextLeftInset + EDGE_TAG_GAP, insets.top, 
                    commandSize.width, commandSize.height);
        }
        
        public Dimension getPreferredSize() {
            final Insets insets = getInsets();
            final Dimension d = iCommandLabel.getPreferredSize();
            // The width covers the command plus the text column's left offset and the border
            // insets. The prompt lies inside that offset.
            d.width += sTextLeftInset + insets.left + insets.right + EDGE_TAG_GAP;
            d.height += insets.top + insets.bottom;
            return d;
        }
        
    }

    /**
     * Drop listener which rejects any drops
     */
    private static class DropListener implements DropTargetListener {
        public void dragEnter(final DropTargetDragEvent dtde) {
            // Ignore
        }

        public void dragExit(final DropTargetEvent dte) {
            // Ignore
        }

        public void dragOver(final DropTargetDragEvent dtde) {
            // Rejecting on each dragOver shows the no-drop feedback.
            dtde.rejectDrag();
        }

        public void drop(final DropTargetDropEvent dtde) {
            dtde.rejectDrop();
        }

        public void dropActionChanged(final DropTargetDragEvent dtde) {
            // Ignore
        }
    }

}
