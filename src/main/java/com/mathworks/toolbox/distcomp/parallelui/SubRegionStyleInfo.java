package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/** 
 * <code>TextStyleInfo</code> for a sub region of an existing <code>TextStyleInfo</code>.
 */
public class SubRegionStyleInfo implements TextStyleInfo
{
    /** The <code>TextStyleInfo</code> that actually holds the style ranges. */
    private final TextStyleInfo fParent;
    /** Where to start looking within the parent. */
    private final int fRegionStart;
    /** The length to look for styled text. */
    private final int fRegionLength;
    /** The first attributes index that belongs to this sub region. */
    private int fFirstAttributesIndex;
    /** The number of attributes indeces that belong to this sub region. */
    private int fAttributesCount;


    /**
     * @param parent the style info to delegate to
     * @param regionStart what position to call position zero
     * @param regionLength the length of this sub region.  The sum
     *   of regionStart and regionLength should not exceed the
     *   end of the parent's styled text
     */
    public SubRegionStyleInfo(TextStyleInfo parent, int regionStart, int regionLength)
    {
        fParent = parent;
        fRegionStart = regionStart;
        fRegionLength = regionLength;
                
        // find the first interval that contains the region's start position
        int parentRanges = fParent.getAttributesCount();
        // Skips parent ranges that end at or before the region start. For example, ranges (0,5),
        // (5,5), (10,10) with region start 3 begin at index 0.
        fFirstAttributesIndex = 0;
        while ((fFirstAttributesIndex < parentRanges) &&
                (fParent.getAttributesStart(fFirstAttributesIndex) +
                        fParent.getAttributesLength(fFirstAttributesIndex) <= fRegionStart))
        {
            fFirstAttributesIndex++;
        }
        
        // count the following intervals that start before the end of the sub region
        int endPosition = fRegionStart + fRegionLength;
        // The first range always counts. Later ranges count while they start before the region
        // end, so start 3 and length 10 (end 13) give 3 ranges.
        fAttributesCount = 1;
        for (int i = fFirstAttributesIndex + 1;(i < parentRanges) &&
                (fParent.getAttributesStart(i) < endPosition); i++)
        {
            fAttributesCount++;
        }
    }

    
    public int getAttributesCount()
    {
        return fAttributesCount;
    }

    public int getAttributesStart(int i)
    {
        // The first range may begin before the region inside the parent, so it is reported at 0.
        // Other starts shift by fRegionStart: with the example above they are 0, 2, 7.
        return (i == 0)? 0 : fParent.getAttributesStart(fFirstAttributesIndex + i) - fRegionStart;
    }

    /**
     * The first length should be from the start of the sub style info to
     * the end of the first parent range.  All but the last range should have the
     * same length as they do in the parent.  The last range should
     * end with the sub style info.
     */
    public int getAttributesLength(int i)
    {
        if(i == 0)
        {
            // from the start of this sub style info to
            // the end of the parent's range, capped at the region length
            int length = fParent.getAttributesLength(fFirstAttributesIndex) -
                    fRegionStart + fParent.getAttributesStart(fFirstAttributesIndex);
            return (length > fRegionLength)? fRegionLength : length;
        }
        if(i < fAttributesCount - 1)
        {
            // not the first or last range: return the parent's length
            return fParent.getAttributesLength(fFirstAttributesIndex + i);
        }
        // i == fAttributesCount - 1, so the range ends at the end of the desired region
        return fRegionStart + fRegionLength -
                fParent.getAttributesStart(fFirstAttributesIndex + fAttributesCount - 1);
        
    }

    public AttributeSet getAttributes(int i)
    {
        // Parent attributes are returned unchanged and are indexed relative to the first covered
        // range.
        return fParent.getAttributes(fFirstAttributesIndex + i);
    }

    public StyleRange[] getStyleRanges()
    {
        List<StyleRange> rangeList = new ArrayList<StyleRange>(fAttributesCount);
        for(int i = 0; i < fAttributesCount; i++)
        {
            AttributeSet set = getAttributes(i);
            // Ranges with null attributes produce no StyleRange and keep the default look.
            if (set != null)
            {
                Color color = StyleConstants.getForeground(set);
                // Bold adds 1 and italic adds 2, the same values as Font.BOLD and Font.ITALIC, so
                // bold italic is 3.
                int style = 0;
                if (StyleConstants.isBold(set)) style++;
                if (StyleConstants.isItalic(set)) style += 2;
                rangeList.add(new StyleRange(getAttributesStart(i), getAttributesLength(i), style, color));
            }
        }
        return rangeList.toArray(new StyleRange[rangeList.size()]);
    }

    /**
     * Compare fParent, fRegionStart, fRegionLength, fFirstAttributesIndex, and fAttributesCount.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SubRegionStyleInfo)) return false;
        SubRegionStyleInfo other = (SubRegionStyleInfo)obj;
        
        if (!fParent.equals(other.fParent)) return false;
        return (fRegionStart == other.fRegionStart) && (fRegionLength == other.fRegionLength) &&
                (fFirstAttributesIndex == other.fFirstAttributesIndex) &&
                (fAttributesCount == other.fAttributesCount);
    }

    /**
     * Add fRegionStart and fRegionLength, each multiplied by seventeen,
     * to the parent's hashCode.
     */
    @Override
    public int hashCode()
    {
        // Objects that are equal have equal parents and equal start and length, so their hashes
        // match.
        return fParent.hashCode() + 17 * fRegionStart + 17 * fRegionLength;
    }
}
