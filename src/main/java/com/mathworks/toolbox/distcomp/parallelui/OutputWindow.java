/*
 * Builds one output pane: a read-only text pane over its own document from the shared output
 * collection, under a title bar that shows and changes which labs feed that document. The document
 * holds the sources. setSources updates the document first and then tells every registered
 * listener, the title bar among them. Colour and font setters and the OutputComponent methods all
 * pass through to the text pane. A popup trigger on the text pane builds a new context menu from
 * the pane's own actions, followed by what each enclosing MenuContributor adds.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A window of output of the Parallel Command Window: the output of some labs (its sources), with
 * a title bar that tells which and lets the user choose others. Its context menu holds what the
 * components it is in contribute.
 */
class OutputWindow extends MJPanel implements OutputComponent
{
    /** Told when the labs a window shows change. */
    interface SourcesListener
    {
        void sourcesChanged(OutputWindow window);
    }

    private final OutputCollection.OutputDocument fDocument;
    private final OutputTextPane fTextPane;
    private final OutputSelector fTitleBar;
    /**
     * Copy-on-write, so a listener can register further listeners while setSources iterates over
     * the list.
     */
    private final List<SourcesListener> fSourcesListeners = new CopyOnWriteArrayList<SourcesListener>();

    OutputWindow(Labs labs, OutputCollection outputCollection, Actions actions)
    {
        super(new BorderLayout());
        // Each window gets its own document, so windows can show different sets of labs.
        fDocument = outputCollection.createDocument();
        fTextPane = new OutputTextPane(this, actions);
        fTextPane.setDocument(fDocument);
        fTextPane.setEditable(false);
        fTextPane.setName("OutputTextPane");
        // Created after fDocument is assigned, because the selector's constructor calls getSources
        // through update.
        fTitleBar = new OutputSelector(labs, this);
        fTitleBar.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        final MJScrollPane scrollPane = new MJScrollPane(fTextPane);
        add(fTitleBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        // Both press and release are handled because the event that counts as the popup trigger
        // differs by platform; showContextMenu discards the rest.
        fTextPane.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showContextMenu(e);
            }
        });
        setName("OutputWindow");
    }

    /** @return the labs whose output the window shows */
    IntSet getSources()
    {
        return fDocument.getSources();
    }

    void setSources(IntSet sources)
    {
        // The document is updated before the listeners are told, so a listener that reads
        // getSources sees the new set.
        fDocument.setSources(sources);
        for (SourcesListener listener : fSourcesListeners)
        {
            listener.sourcesChanged(this);
        }
    }

    void addSourcesListener(SourcesListener listener)
    {
        fSourcesListeners.add(listener);
    }

    void setTitleBarVisible(boolean visible)
    {
        fTitleBar.setVisible(visible);
    }

    /** @return the text of the output shown */
    String getOutputText()
    {
        return fTextPane.getText();
    }

    int getLeftInset()
    {
        return fTextPane.getLeftInset();
    }

    @Override
    public void setBackground(Color background)
    {
        super.setBackground(background);
        // The null check is needed because Swing's panel constructor can call this setter before
        // fTextPane is assigned.
        if (fTextPane != null)
        {
            fTextPane.setBackground(background);
        }
    }

    @Override
    public void setForeground(Color foreground)
    {
        super.setForeground(foreground);
        if (fTextPane != null)
        {
            fTextPane.setForeground(foreground);
        }
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        if (fTextPane != null)
        {
            fTextPane.setFont(font);
        }
    }

    // OutputComponent

    public void setShowCommandText(boolean show)
    {
        fTextPane.setShowCommandText(show);
    }

    public boolean isShowingCommandText()
    {
        return fTextPane.isShowingCommandText();
    }

    public void showCorrespondingOutput(OutputCollection.CommandRecord record)
    {
        fTextPane.showCorrespondingOutput(record);
    }

    public void clear()
    {
        fTextPane.clear();
    }

    public void setKeyRedirector(KeyListener keyRedirector)
    {
        fTextPane.setKeyRedirector(keyRedirector);
    }

    public JComponent getComponent()
    {
        return this;
    }

    private void showContextMenu(MouseEvent e)
    {
        if (!e.isPopupTrigger())
        {
            return;
        }
        // A new menu is built on every trigger, so contributions reflect the current ancestors and
        // the event.
        final MJPopupMenu menu = new MJPopupMenu();
        menu.add(fTextPane.getAction(Actions.Type.COPY));
        menu.add(fTextPane.getAction(Actions.Type.SELECT_ALL));
        menu.add(fTextPane.getAction(Actions.Type.CLEAR_OUTPUT));
        // Walks every ancestor up to the top, so each enclosing MenuContributor, starting with the
        // nearest, appends its items after the pane's three actions.
        for (Component ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent())
        {
            if (ancestor instanceof MenuContributor)
            {
                ((MenuContributor) ancestor).contributeToMenu(menu, e);
            }
        }
        // Converts the point into the text pane's coordinates so the menu opens at the pointer,
        // whichever component reported the event.
        final java.awt.Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), fTextPane);
        menu.show(fTextPane, point.x, point.y);
    }
}
