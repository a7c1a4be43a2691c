package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel displaying the "current targets" arrow, along with the prompt.
 * Only at the top level of interaction can the user select which labs
 * receive the commands.  See {@link #isPromptSelectable}.
 */
class PromptPanel extends MJPanel
{
    private final Labs fLabs;
    private final Prompt fPrompt;
    
    /** Whether or not to set the width to align with the command history table */
    private boolean fAlignWithHistory;
    /** Table on which we need to base our width if aligning with history */
    private final CommandHistoryTable fHistoryTable;
    
    /** Arrow indicating the current targets, null if there is only one lab */
    private JLabel fArrowLabel;
    /** Label displaying the prompt */
    private final JLabel fPromptLabel;
    /** The string with the most characters for this
     * number of labs, for sizing the prompt label */
    private final String fLongestPrompt;
    


    PromptPanel(Labs labs, Prompt prompt, CommandHistoryTable histTable)
    {
        fLabs = labs;
        fPrompt = prompt;
        fHistoryTable = histTable;
        // Computed once from the lab count, so the prompt label's width stays fixed however the
        // target set changes later.
        fLongestPrompt = Prompt.getLongestString(labs.getNumLabs());
        
        // With no layout manager, doLayout places both labels itself and getPreferredSize reports
        // the size.
        setLayout(null);    // we deal with layout by sizing to match the command history table
        
        // Make space for the arrow only if there might be more than one lab
        if (labs.getNumLabs() > 1)
        {
            Icon arrowIcon;
            if (isPromptSelectable())
            {
                arrowIcon = Utilities.DOWN_ARROW_ICON;
            }
            else    // put in a spacer
            {
                // The placeholder holds the arrow's column without offering selection, so prompts
                // line up with panels that do show the arrow.
                arrowIcon = new ImageIcon(
                        PromptPanel.class.getResource("resources/downarrowplaceholder.gif"));
            }
            fArrowLabel = new MJLabel(arrowIcon);
            fArrowLabel.setHorizontalAlignment(SwingConstants.CENTER);
            fArrowLabel.setVerticalAlignment(SwingConstants.CENTER);
            fArrowLabel.setOpaque(false);
            add(fArrowLabel);
        }
        
        fPromptLabel = new MJLabel(prompt.toString());
        fPromptLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        fPromptLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fPromptLabel.setOpaque(false);
        add(fPromptLabel);

        // Must run after fPromptLabel is assigned, since updateTip sets its tooltip.
        updateTip();
        
        if ((fArrowLabel != null) && isPromptSelectable())
        {
            fArrowLabel.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    // The popup offers labs 1 through the current lab count and starts from the
                    // prompt's present targets.
                    final IntSetPopup popup = new IntSetPopup(
                        1, fLabs.getNumLabs(), ParallelUI.sRes.getString("label.ThisLab"),
                            ParallelUI.sRes.getString("title.SelectTargetLabs"));
                    popup.setValue(fPrompt.getTargetLabs());
                    // Shown just below the arrow: the y offset is the arrow label's height.
                    popup.show(fArrowLabel, 0, fArrowLabel.getHeight(), new ChangeListener()
                    {
                        public void stateChanged(ChangeEvent e)
                        {
                            fPrompt.setTargetLabs(popup.getValue());
                            updateTip();
                        }
                    });
                }
            });
        }
        
        // Keeps label text and tooltip in step with the prompt whenever the prompt changes, not
        // only after a popup choice.
        fPrompt.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                fPromptLabel.setText(fPrompt.toString());
                updateTip();
            }
        });
    }
    
    /**
     * Set whether or not to align the prompt with the command history table.
     * @param alignWith if true, make the prompt as wide as the command history
     * 		repeat and prompt columns combined
     */
    void setAlignWithHistory(boolean alignWith)
    {
    	// Revalidate and repaint only on a real change, because the flag alters both the preferred
    	// size and the label bounds.
    	if (alignWith != fAlignWithHistory)
    	{
    		fAlignWithHistory = alignWith;
    		revalidate();
    		repaint();
    	}
    }
    
    /**
     * Set the foreground color, which is the color of the prompt text.
     */
    @Override
	public void setForeground(Color color)
    {
        // Swing may set the foreground while the superclass constructor runs, before fPromptLabel
        // is assigned, hence the null check. Only the label gets the color; the panel's own
        // foreground is not set.
        if (fPromptLabel != null)
        {
            fPromptLabel.setForeground(color);
        }
    }
    
    /**
     * Set the font, which is the font (type face) of the prompt text.
     */
    @Override
	public void setFont(Font font)
    {
        // Same reason as setForeground: this can be called before fPromptLabel exists, and only
        // the label's font changes.
        if (fPromptLabel != null)
        {
            fPromptLabel.setFont(font);
        }
    }

    @Override
	public Dimension getPreferredSize()
    {
    	// Height follows the prompt label alone; the arrow is centered vertically within it.
    	int desiredHeight = fPromptLabel.getPreferredSize().height;
    	int desiredWidth;
    	if (fAlignWithHistory)
    	{
    		// the width of lab ID and prompt column combined
    		desiredWidth = fHistoryTable.getRepeatColumnWidth() + fHistoryTable.getPromptColumnWidth();
    	}
    	else
    	{
    		// This measures with the label's Graphics, so asking for the preferred size before the
    		// panel is displayed would fail.
    		desiredWidth = getLongestPromptWidth();
    		// The arrow's width is added only when it offers selection; a placeholder adds
    		// nothing.
    		if (isPromptSelectable() && (fArrowLabel != null))
    		{
    			desiredWidth += fArrowLabel.getPreferredSize().width;
    		}
    	}
        return new Dimension(desiredWidth, desiredHeight);
    }
    
    /**
     * The layout manager is null just so we can set these boundaries.
     */
    @Override
	public void doLayout()
    {
        int currentWidth = getWidth();
        int currentHeight = getHeight();
        
        // we cover the command history's space for the lab ID
        if (fArrowLabel != null)
        {
        	// Stays 0 when neither aligned nor selectable, so the placeholder arrow then takes no
        	// space.
        	int arrowWidth = 0;
        	if (fAlignWithHistory)
        	{
        		// When aligned, the arrow spans the history's repeat column, one pixel short of
        		// it.
        		arrowWidth = fHistoryTable.getRepeatColumnWidth()-1;
        	}
        	else if (isPromptSelectable())
        	{
        		arrowWidth = fArrowLabel.getPreferredSize().width;
        	}
        	fArrowLabel.setBounds(0, 0, arrowWidth, currentHeight);
        }
        // and right up against the command history's column divider for the actual prompt
        int promptWidth = getLongestPromptWidth();
        // Right-aligned against the panel's right edge, one pixel narrower than the measured
        // width. For example, panel width 120 and promptWidth 60 give x 60 and width 59.
        fPromptLabel.setBounds(currentWidth-promptWidth, 0, promptWidth-1, currentHeight);
    }
    
    /**
     * Return true to indicate that this prompt can be used to select a
     * subset of labs to which to send commands.  Return false if this
     * prompt always applies to the same labs as the prompt(s) above it.
     * Currently this always returns false.
     * 
     * The constructor uses this to determine whether or not to include
     * the widget for selecting the target labs.
     */
    @SuppressWarnings("static-method")
	private boolean isPromptSelectable()
    {
        return false;
    }
    
    /**
     * WARNING: Call this only after the label is actually in the display
     * hierarchy.  Otherwise, it cannot create a Graphics object.
     * @return
     * The width of the longest prompt for the number of labs,
     * plus ten pixels.
     */
    private int getLongestPromptWidth()
    {
        Graphics g = fPromptLabel.getGraphics();
        int width = g.getFontMetrics(fPromptLabel.getFont()).stringWidth(fLongestPrompt)
                + 10;
        // getGraphics hands out a new Graphics each call, so it is released here.
        g.dispose();
        return width;
    }

    /**
     * Update the tooltip for the arrow and prompt to reflect the targets.
     */
    private void updateTip()
    {
        String thisPattern = ParallelUI.sRes.getString("tip.TargetIsThis");
        // Describes the targets against the full lab set, which the tooltip text then reports.
        String theseLabs = Utilities.labsToString(fPrompt.getTargetLabs(),
        		Utilities.allLabs(fLabs));
        String thisTip = MessageFormat.format(thisPattern, theseLabs);
        
        fPromptLabel.setToolTipText(thisTip);
        
        // The arrow gets a selection tip only when it actually opens the popup.
        if ((fArrowLabel != null) && isPromptSelectable())
        {
            String selectPattern = ParallelUI.sRes.getString("tip.SelectThisTarget");
            String selectTip = MessageFormat.format(selectPattern, theseLabs);
            fArrowLabel.setToolTipText(selectTip);
        }
    }
}
