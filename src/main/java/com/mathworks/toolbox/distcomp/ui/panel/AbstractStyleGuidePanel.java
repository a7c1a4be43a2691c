package com.mathworks.toolbox.distcomp.ui.panel;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Places one line per grid row in a GridBagLayout, top to bottom in call order. fCurRow holds the
 * next free row.
 */
public abstract class AbstractStyleGuidePanel extends MJPanel {
    /**
     * Also tells whether the line being added is the first, which gets getTopInset() instead of
     * half the spacing.
     */
    private int fCurRow = 0;

    public static final int DO_NOT_EXPAND_VERTICAL = 0;
    /**
     * A bit flag tested by mask, so other bits in options are ignored. DO_NOT_EXPAND_VERTICAL is 0
     * and sets no bit.
     */
    public static final int EXPAND_VERTICAL = 0x8;

    protected static final double EXPAND_WEIGHT = 1.0;
    protected static final double NO_WEIGHT = 0.0;

    protected static final int ROW_HEIGHT = 1;
    protected static final int NO_INSET = 0;
    
    /**
     * Scaled for screen resolution. This gap is split in half between horizontally neighbouring
     * cells.
     */
    protected static final int HORZDIST_LABEL_COMPONENT = ResolutionUtils.scaleSize(3);
    
    /**
     * @return column where labels are placed.
     */
    protected abstract int getLabelColumn();
    
    /**
     * @return column where components are placed.
     */
    protected abstract int getComponentColumn();
    
    /**
     * @return left inset allowed, expressed in pixels.
     */
    protected abstract int getLeftInset();
    
    /**
     * @return right inset allowed, expressed in pixels.
     */
    protected abstract int getRightInset();
    
    /**
     * @return top inset allowed, expressed in pixels.
     */
    protected abstract int getTopInset();
    
    /**
     * @return bottom inset allowed, expressed in pixels.
     */
    protected abstract int getBottomInset();

    /**
     * @return vertical spacing between components (non-related), expressed in pixels.
     */
    protected abstract int getVerticalComponentSpacing();

    /**
     * Constructor.
     */
    public AbstractStyleGuidePanel() {
        super(new GridBagLayout());
    }

    /**
     * Adds a line (with a component not expanding vertically).
     * 
     * @param c Component to be added.
     */
    public void addLine(JComponent c) {
        addLine(c, DO_NOT_EXPAND_VERTICAL);
    }
    
    /**
     * Adds a line (with a component possibly expanding vertically).
     * 
     * @param c Component to be added.
     * @param options Component options, either #EXPAND_VERTICAL or #DO_NOT_EXPAND_VERTICAL
     * @see #addLine(JComponent)
     */
    public void addLine(JComponent c, int options) {
        assert (c != null) : "null component passed to AbstractStyleGuidePanel.addLine()";
        
        // create constraint
        GridBagConstraints gbc = new GridBagConstraints();
        
        // set gridx and width
        gbc.gridx = getLabelColumn();
        // Each line takes the next row and spans every remaining column from the label column.
        gbc.gridy = fCurRow;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = ROW_HEIGHT;
        
        // expand horizontally
        gbc.weightx = EXPAND_WEIGHT; 
        
        // depending on option, expand or not vertically
        if (isOptionSelected(options, EXPAND_VERTICAL)) {
           
            gbc.weighty  = EXPAND_WEIGHT;
            gbc.fill = GridBagConstraints.BOTH;           
            
        } else { // do not expand vertically
            
            gbc.weighty  = NO_WEIGHT;
            gbc.fill = GridBagConstraints.HORIZONTAL;            
        }
        
        if (fCurRow == 0) {
            // The spacing is split between neighbouring rows: floor of half below the upper line,
            // ceil of half above the next. With spacing 3 that is 1 + 2 = 3, so odd values lose no
            // pixel.
            gbc.insets = new Insets(getTopInset(), getLeftInset(),  (int)Math.floor(getVerticalComponentSpacing() / 2.0), getRightInset());
        } else {
            gbc.insets = new Insets((int)Math.ceil(getVerticalComponentSpacing() / 2.0), getLeftInset(),  (int)Math.floor(getVerticalComponentSpacing() / 2.0), getRightInset());
        }
        
        gbc.anchor = GridBagConstraints.WEST;
      
        // add component
        add(c,gbc);
        // Lays the panel out again after each line so the new row takes effect at once.
        validate();
        // Incremented only after the insets are chosen, so the row-0 test above sees the line
        // being added.
        fCurRow++;
    }

    /**
     * Adds a line of several components.
     * 
     * @param c Non-<code>null</code> component array specifying rows and
     * columns where components are to be placed.
     * @see #addLine(javax.swing.JComponent[][], int)
     */
    public void addLine(JComponent[][] c) {
        assert (c != null) : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert (c.length > 0) : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        // The column count comes from the first row only. The last column expands, e.g. 3 columns
        // gives column 2.
        addLine(c, DO_NOT_EXPAND_VERTICAL, c[0].length - 1);
    }
    
    /**
     * Adds a line of several components, with expansion.
     * 
     * @param c Non-<code>null</code> component array specifying rows and
     * columns where components are to be placed.
     * @param options component options, either #EXPAND_VERTICAL or #DO_NOT_EXPAND_VERTICAL
     * @see #addLine(javax.swing.JComponent[][])
     */
    public void addLine(JComponent[][] c, int options) {
        assert (c != null) : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert (c.length > 0) : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        addLine(c, options, c[0].length - 1);
    }
    
    /**
     * Adds a line of several components, with expansion in one of the
     * columns.
     * 
     * @param c Non-<code>null</code> component array specifying rows and
     * columns where components are to be placed.
     * @param options component options, either #EXPAND_VERTICAL or #DO_NOT_EXPAND_VERTICAL
     * @param colToExpand Column horizontal space will be assigned to.
     * @see #addLine(javax.swing.JComponent[][])
     */
    public void addLine(JComponent[][] c, int options, int colToExpand) {
        assert (c != null) : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert (c.length > 0) : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        assert (colToExpand >= -1) : "colToExpand < -1 passed to TMAbstractStyleGuideJPanel.addLine()";
        // Passing -1 means the last column. A value equal to the column count passes this check
        // and leaves every column at zero weight.
        assert (colToExpand <= c[0].length) : "colToExpand > components[0].length passed to TMAbstractStyleGuideJPanel.addLine()";
        
        //if colToExpand == -1 then assign last column
        if (colToExpand == -1) {
            colToExpand = c[0].length -1;
        }
        
        double[] columnWeights = new double[c[0].length];
        // columnWeight of "expand" column has expand weight
        for (int col=0; col<columnWeights.length; col++) {
           // Exactly one column gets weight, e.g. 3 columns with colToExpand 1 gives {0, 1, 0}.
           columnWeights[col] = (colToExpand == col) ? EXPAND_WEIGHT : NO_WEIGHT; 
        }
        
        addLine(c, options, columnWeights);        
    }
    
    /**
     * Adds a line of several components, with expansion in one of the
     * columns.
     * 
     * @param components Non-<code>null</code> component array specifying rows and
     * columns where components are to be placed.
     * @param options component options, either #EXPAND_VERTICAL or #DO_NOT_EXPAND_VERTICAL
     * @param columnWeights Weight of each column. The i'th column must
     * have the same weight as the i'th element of <code>columnWeights</code>.
     * @see #addLine(javax.swing.JComponent[][], int, int)
     */
    public void addLine(JComponent[][] components, int options, double[] columnWeights) {
        assert (components != null) : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert (components.length > 0) : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        // Weights are indexed by column in every row. A row longer than the first would index past
        // columnWeights; a shorter row's last cell spans the rest.
        assert (columnWeights.length == components[0].length) : "columnWeights.length != components[0].length passed to TMAbstractStyleGuideJPanel.addLine()";
            
        // create line panel
        MJPanel linePanel = new MJPanel( new GridBagLayout() );

        for (int row = 0; row < components.length; row++) {
            
            // Each row needs at least one cell, because the last cell is added after the loop at
            // index length - 1.
            assert (components[row].length > 0) : "components.[" + row
                    + "].length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";

            // Horizontal gap split: ceil of half on a cell's left, floor of half on the previous
            // cell's right. A gap of 3 gives 2 + 1.
            final int horizInset = (int) Math.ceil(HORZDIST_LABEL_COMPONENT / 2.0);

            // By default, rows are assumed to be unrelated, use spacing between
            // rows
            int topInset = row == 0 ? NO_INSET : (int)Math.ceil(getVerticalComponentSpacing()/2.0);
            int bottomInset = row == components.length - 1 ? NO_INSET : (int)Math.floor(getVerticalComponentSpacing()/2.0);
            
            // add components to line panel
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = row;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;

            // depending on option, expand or not vertically
            if (isOptionSelected(options, EXPAND_VERTICAL)) {
                gbc.weighty = EXPAND_WEIGHT;
                gbc.fill = GridBagConstraints.BOTH;
                
            } else { // do not expand vertically
                gbc.weighty = NO_WEIGHT;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                
            }
            gbc.anchor = GridBagConstraints.WEST;

            int col;
            // Every cell but the last is placed here; col is left at the last index for the step
            // below.
            for (col = 0; col < components[row].length-1; col++) {
                // The first column has no left inset, so it lines up with the line panel's edge.
                if (col == 0) {
                    gbc.insets = new Insets(topInset,0,bottomInset,(int)Math.floor(HORZDIST_LABEL_COMPONENT / 2.0));
                } else {
                    gbc.insets = new Insets(topInset,horizInset,bottomInset,(int)Math.floor(HORZDIST_LABEL_COMPONENT / 2.0));
                }
                gbc.weightx = columnWeights[col];
                gbc.gridx = col;

                JComponent component = components[row][col];
                // An empty panel keeps the grid cell occupied, so later columns stay aligned.
                if (component == null) {
                    // use blank JPanel if `null' component passed
                    component = new MJPanel();
                }

                linePanel.add(component, gbc);
            }

            // last component must be added without right inset and
            // spanning the remaining columns
            gbc.insets = new Insets(topInset,horizInset,bottomInset,0);
            gbc.weightx = columnWeights[col];
            gbc.gridx = col;
            // REMAINDER lets the last cell absorb any columns left over in a row shorter than the
            // widest.
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            JComponent component = components[row][col];
            if (component == null) {
                // use blank JPanel if `null' component passed
                component = new MJPanel();
            }

            linePanel.add(component, gbc);

            // Advances once per grid row, so the line panel lands that many rows further down. If
            // a grid is the first thing added, fCurRow is already above 0, and its line gets half
            // the spacing as top inset rather than getTopInset().
            fCurRow++;
        }
        
        // add line panel
        addLine(linePanel,options);
    }
    
    
    /**
     * @param testFlags compound of integers
     * @param testOption option to be tested
     * @return true if <code>testOption</code> selected in <code>testFlags</code>
     */
    private boolean isOptionSelected(final int testFlags, final int testOption) {
        // Every bit of testOption must be set in testFlags. With testOption 0 this is always true.
        return (testFlags & testOption) == testOption;
    }
}
