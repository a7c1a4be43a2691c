package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;
import com.mathworks.services.ColorPrefs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Simple <code>TextStyleInfo</code> implementation for displaying
 * text in styles of particular colors.
 *  
 * If any of the attributes has a key for a color preference
 * (stored as an attribute with key COLOR_KEY_ATTRIBUTE), the foreground
 * color in that set is overridden with the current preference value
 * whenever the attributes are requested.
 */
public class SimpleTextStyleInfo implements TextStyleInfo
{
    /** Attribute key for grabbing the color preference key to use to lookup the color preference and override when no longer up to date. */
    public static String COLOR_KEY_ATTRIBUTE = "SimpleTextStyleInfo.ColorKeyAttribute";
	/**
	 * These three arrays always have the same length; index i describes one range.
	 */
	private int[] fStarts;
	private int[] fLengths;
    private AttributeSet[] fAttributes;
    

	/**
	 * The simplest of all constructors!
	 * @param textLength length of all the text
	 * @param allAttribues all the attributes that go over the entire thing
	 */
    SimpleTextStyleInfo(int textLength, AttributeSet allAttribues)
    {
		// a single spanning style range
    	fStarts = new int[] {0};
    	// One range covering the whole text, from 0 to textLength.
    	fLengths = new int[] {textLength};
    	fAttributes = new AttributeSet[] {allAttribues};
    }
    
    /**
     * 
     * @param starts array of the starting position of each styled range
     * @param lengths array of the lengths of each styled range
     * @param attributes array of each styled range's attributes, or null to not have any
     * @param textLength length of all the text
     */
    SimpleTextStyleInfo(
            int[] starts, int[] lengths, AttributeSet[] attributes,
            int textLength)
    {
        // With no unstyled attributes, gap ranges carry null attributes.
        this(starts, lengths, attributes, textLength, null);
    }
    
    /**
     * 
     * @param starts array of the starting position of each styled range
     * @param lengths array of the lengths of each styled range
     * @param attributes array of each styled range's attributes, or null to not have any
     * @param textLength length of all the text
     * @param unstyledAttributes attributes for space between styled ranges, may be null
     */
    SimpleTextStyleInfo(
            int[] starts, int[] lengths, AttributeSet[] attributes,
            int textLength, AttributeSet unstyledAttributes)
    {
        // starts, lengths and attributes are read by the same index, so attributes must be at
        // least as long as starts.
        List<Integer> startList = new ArrayList<Integer>(starts.length + 1);
        List<Integer> lenList = new ArrayList<Integer>(lengths.length + 1);
        List<AttributeSet> setList = new ArrayList<AttributeSet>(
                                            attributes.length + 1);
        
        int currentPos = 0;
        // insert unstyledAttributes ranges to cover the whole text
        // while copying provided in-range style ranges
        for (int i = 0; i < starts.length; i++)
        {
            // Before the start of this style range include a range with the unstyled attributes
            if (starts[i] > currentPos)
            {
                // Example: starts {2,8}, lengths {3,1} and textLength 12 give (0,2,u), (2,3,a0),
                // (5,3,u), (8,1,a1), (9,3,u). Ranges are expected in ascending order; an
                // overlapping one is copied as given with no gap inserted.
                startList.add(currentPos);
                lenList.add(starts[i] - currentPos);
                setList.add(unstyledAttributes);
            }
            
            // then the provided range
            startList.add(starts[i]);
            lenList.add(lengths[i]);
            setList.add(attributes[i]);
            
            // now the remaining text should be unstyled
            currentPos = starts[i] + lengths[i];
        }
        // add the last unstyledAttributes, if the styled text doesn't extend all the way
        if (currentPos < textLength)
        {
            startList.add(currentPos);
            lenList.add(textLength - currentPos);
            setList.add(unstyledAttributes);
        }
        
        // we might have a few more ranges than provided as
        // input, so build up new arrays
        fStarts = new int[startList.size()];
        fLengths = new int[lenList.size()];
        fAttributes = new AttributeSet[setList.size()];
        // All three lists grow together, so their sizes match.
        for(int i = 0; i < fAttributes.length; i++)
        {
            fStarts[i] = startList.get(i);
            fLengths[i] = lenList.get(i);
            fAttributes[i] = setList.get(i);
        }
    }

    /**
     * @throws java.lang.UnsupportedOperationException always -- use {@link #getAttributesCount()} instead.
     */
    public StyleRange[] getStyleRanges()
    {
        throw new UnsupportedOperationException();
    }

    public int getAttributesCount()
    {
        return fStarts.length;
    }

    public int getAttributesStart(int i)
    {
        return fStarts[i];
    }

    public int getAttributesLength(int i)
    {
        return fLengths[i];
    }

    /**
     * If the set has an attribute point to a color key in the COLOR_KEY_ATTRIBUTE
     * field, then look that color key up, and override
     * the foreground color.
     */
    public AttributeSet getAttributes(int i)
    {
        // A null set is returned as is.
        if(fAttributes[i] != null)
        {
            String colorKey = (String)fAttributes[i].getAttribute(COLOR_KEY_ATTRIBUTE);
            if (colorKey != null && fAttributes[i] instanceof MutableAttributeSet)
            {
                // Updates the stored set in place, so each call picks up the current color
                // preference. A set that is not mutable keeps its original color.
                StyleConstants.setForeground( (MutableAttributeSet)fAttributes[i],
                                              ColorPrefs.getColorPref(colorKey) );

            }
        }
        return fAttributes[i];
    }

}
