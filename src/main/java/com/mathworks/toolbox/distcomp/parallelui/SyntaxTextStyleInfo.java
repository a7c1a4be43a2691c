package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * <code>TextStyleInfo</code> that uses a <code>TextSyntax</code> instance
 * to highlight text.
 */
public class SyntaxTextStyleInfo implements TextStyleInfo
{
    /** Where the work is actually done. */
    private final Tokenizer.TokenInfo[] fTokens;
    
    
    public SyntaxTextStyleInfo(TextSyntax syntax, String text)
    {
        this(syntax, text.toCharArray());
    }
    
    public SyntaxTextStyleInfo(TextSyntax syntax, char[] text)
    {
        Tokenizer tokenizer = syntax.getTokenizer();
        // The text is tokenized once here; later changes to the passed array have no effect.
        fTokens = tokenizer.tokenize(text);
    }
    
    public StyleRange[] getStyleRanges()
    {
        // Tokens with no color preference are left out, so this may return fewer ranges than
        // getAttributesCount.
        List<StyleRange> styleList = new ArrayList<StyleRange>(fTokens.length);
        
        for (Tokenizer.TokenInfo info : fTokens)
        {
            Color color = getTokenColor(info);
            if (color != null)
            {
                styleList.add(new StyleRange(info.getOffset(), info.getLength(),
                        color));
            }
        }
        
        return styleList.toArray(new StyleRange[styleList.size()]);
    }

    public int getAttributesCount()
    {
        // Counts every token, including uncolored ones, for which getAttributes returns null.
        return fTokens.length;
    }

    public int getAttributesStart(int index)
    {
        return fTokens[index].getOffset();
    }

    public int getAttributesLength(int index)
    {
        return fTokens[index].getLength();
    }

    public AttributeSet getAttributes(int index)
    {
        Color color = getTokenColor(fTokens[index]);
        if (color != null)
        {
            // A fresh set on each call, so a caller changing it affects no other caller.
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            StyleConstants.setForeground(attributes, color);
            return attributes;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * @param info token information for one of the tokens returned by the tokenizer
     * @return
     * the java.awt.Color for the in-code color preference identifier,
     * or null for no color
     */
    private Color getTokenColor(Tokenizer.TokenInfo info)
    {
        String colorPref = info.getColorPreferenceName();
        return colorPref == null? null : TokenizerFactory.getColorFromName(colorPref);
    }

	/**
	 * True if all tokens have the same offset, length, and color preference name.
	 */
    @Override
	public boolean equals(Object actual)
    {
    	if (!(actual instanceof SyntaxTextStyleInfo)) return false;
    	SyntaxTextStyleInfo otherInfo = (SyntaxTextStyleInfo)actual;
    	if (fTokens.length != otherInfo.fTokens.length) return false;
    	for (int i = 0; i < fTokens.length; i++)
    	{
    		if ((fTokens[i].getOffset() != otherInfo.fTokens[i].getOffset()) ||
    				(fTokens[i].getLength() != otherInfo.fTokens[i].getLength()) ||
    				(fTokens[i].getColorPreferenceName() != otherInfo.fTokens[i].getColorPreferenceName())) return false;
    	}
    	return true;
    }

    /**
     * An int combined from the offset, length, and color preference name
     * of each token.
     */
    @Override
	public int hashCode()
    {
    	// arbitrary starting hash
    	int hashCode = 11;
    	for (Tokenizer.TokenInfo oneToken : fTokens)
    	{
    		String colorPref = oneToken.getColorPreferenceName();
    		// Each token's terms are added up, so token order does not affect the hash. A null
    		// preference name counts as 0.
    		hashCode += 17 * oneToken.getOffset() + 17 * oneToken.getLength() +
	    		17 * (colorPref == null ? 0 : colorPref.hashCode());
    	}
    	return hashCode;
    }

}
