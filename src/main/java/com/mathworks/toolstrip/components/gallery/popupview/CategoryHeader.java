package com.mathworks.toolstrip.components.gallery.popupview;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The header component for a category in the gallery.
 */
public final class CategoryHeader {

    private final MJPanel fComponent;
    private final MJLabel fLabel;
    private final Category fCategory;
    private final Runnable fMoveToTopCode;
    /**
     * Always false while the constructor runs, so the initial font, colors and icons are the
     * details-view variants.
     */
    private boolean fMinimalAppearance; // When true the panel has a more subtle appearance suited for the icon view.
    private JLabel fTopLabel; 
    private MJButton fMoveToTopButton;

    /**
     * A panel to display in the header of a category. It contains the name as label, and a button
     * that will invoke the specified code when clicked.
     * 
     * @param category the category for which this header is created.
     * @param moveToTopCode calling this method will move the category to top when the button is clicked.
     *   Passing null hides the button. 
     */
    CategoryHeader(Category category, Runnable moveToTopCode) {
        fCategory = category;
        fMoveToTopCode = moveToTopCode;
        // Uppercased with Locale.ENGLISH so the label does not depend on the default locale, as in
        // Turkish, where "i" would become a dotted capital.
        fLabel = new MJLabel(category.getLabel().toUpperCase(Locale.ENGLISH));
        fLabel.setOpaque(false);
        fLabel.setFont(fMinimalAppearance ? ToolstripTheme.getInstance().getGalleryReducedHeaderFont() : ToolstripTheme.getInstance().getGalleryHeaderFont());
        fLabel.setForeground(ToolstripTheme.getInstance().getGalleryHeaderColor());
        // The button and top label are created for every category, FAVORITES included, so
        // setMinimalAppearance can restyle them without null checks.
        fMoveToTopButton = createMoveToTopButton();
        fTopLabel = createTopLabel();
        
        // Surround the header by a panel that displays a gradient background. The label is made non-opaque
        // to have its background drawn by the parent container.
        fComponent = new MJPanel() {
            @Override
            public void paintComponent(Graphics g) {
               // In minimal appearance nothing is painted and the panel is non-opaque, so the
               // parent's background shows through.
               if (! fMinimalAppearance) {
            	Graphics2D g2 = (Graphics2D) g;
                // Vertical gradient from the top edge to the current height. It is recomputed on
                // every paint, so it follows resizes.
                int y1 = getHeight();
                int x1 = getWidth();
                GradientPaint gradientPaint = 
                		new GradientPaint(
                				0, 0, ToolstripTheme.getInstance().getGalleryHeaderFromColor(), 
                				0, y1, ToolstripTheme.getInstance().getGalleryHeaderToColor());
                g2.setPaint(gradientPaint);
                g2.fillRect(0, 0, x1, y1);
			}
            }
        };

        fComponent.setName("CategoryHeader_" + category.getName());
        // 2 px above and below. setMinimalAppearance switches between this and 8 px above only.
        fComponent.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0)); // Vertical padding.
        fComponent.setOpaque(!fMinimalAppearance);
        
        // The FAVORITES header gets an icon and no move-to-top controls; other categories get the
        // top label and button.
        if ( !fCategory.equals(Category.FAVORITES)) {
            buildNonFavorites();
        } else {
            buildFavorites();
        }     
    }

    /**
     * @return the component displaying the header.
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Whether to use a less prominent appearance for the header. Used when the layout is set to "icon view".
     */
    void setMinimalAppearance(boolean value) {
        // Does nothing when the mode is unchanged, so no border swap or repaint happens.
        if (value != fMinimalAppearance) {         
            if (value) {
                fComponent.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
                fLabel.setForeground(ToolstripTheme.getInstance().getGalleryTitleColor());
                fMoveToTopButton.setIcon(GalleryIcon.MOVE_TO_TOP_ICON_ICON_VIEW.getIcon());
                fTopLabel.setForeground(ToolstripTheme.getInstance().getGalleryTopLabelForegroundIconView());
            } else {
                fComponent.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
                fLabel.setForeground(ToolstripTheme.getInstance().getGalleryHeaderColor());
                fMoveToTopButton.setIcon(GalleryIcon.MOVE_TO_TOP_ICON_DETAILS_VIEW.getIcon());
                fTopLabel.setForeground(ToolstripTheme.getInstance().getGalleryTopLabelForegroundDetailsView());
            }
            // The flag and opacity change before repaint so the next paint uses the new mode.
            fMinimalAppearance = value;
            fComponent.setOpaque(!value);
            fComponent.repaint();
        }
    }

    /**
     * Build the header when this object represents the category "favorites".
     */
    private void buildFavorites() {
        CellConstraints cc = new CellConstraints();
        fLabel.setIcon(GalleryIcon.FAVORITES_CATEGORY_ICON.getIcon());
        // Columns: padding, label, growing filler. The row has a fixed 25 px height.
        fComponent.setLayout(new FormLayout("2dlu, fill:d, 2dlu:grow", "25px"));
        fComponent.add(fLabel, cc.xy(2, 1));
    }

    private void buildNonFavorites() {
        CellConstraints cc = new CellConstraints();
        // Columns: padding, label (2), growing filler (3), top label (4), padding, button (6),
        // padding. The cc.xy indices below must match these.
        fComponent.setLayout(new FormLayout("2dlu, fill:d, 2dlu:grow, fill:d, 2dlu, p, 2dlu", "25px"));
        fComponent.add(fLabel, cc.xy(2, 1));
        fComponent.add(fTopLabel, cc.xy(4, 1));
        fComponent.add(fMoveToTopButton, cc.xy(6, 1));
    }
    private JLabel createTopLabel() {
        JLabel toReturn = new MJLabel(GalleryResources.getString("top.label"));
        // Without move-to-top code the label is both disabled and hidden.
        toReturn.setEnabled(fMoveToTopCode != null);
        toReturn.setOpaque(false);
        toReturn.setForeground(fMinimalAppearance ? 
        		               ToolstripTheme.getInstance().getGalleryTopLabelForegroundIconView() : 
        		               ToolstripTheme.getInstance().getGalleryTopLabelForegroundDetailsView());
        // Sized to the reduced header font height, whatever the appearance.
        toReturn.setFont(toReturn.getFont().deriveFont((float) (ToolstripSize.GALLERY_REDUCED_HEADER_FONT_HEIGHT.get())));
        toReturn.setVisible(fMoveToTopCode != null);
        return toReturn;
    }
    
    private MJButton createMoveToTopButton() {
        MJButton toReturn = new MJButton(fMinimalAppearance ? GalleryIcon.MOVE_TO_TOP_ICON_ICON_VIEW.getIcon() : GalleryIcon.MOVE_TO_TOP_ICON_DETAILS_VIEW.getIcon());
        toReturn.setName("MoveToTop_" + fCategory.getName());
        // The button never takes keyboard focus or paints a focus ring.
        toReturn.setFocusable(false);
        toReturn.setFocusTraversable(false);
        toReturn.setFocusPainted(false);
        toReturn.setOpaque(false);
        toReturn.setFlyOverAppearance(true);
        toReturn.setMargin(new Insets(3, 2, 3, 2));
        // With null code the button is hidden and has no listener, so it can never run anything.
        if (fMoveToTopCode == null) {
            toReturn.setVisible(false);
        } else {
            toReturn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    fMoveToTopCode.run();
                }
            });
        }
        return toReturn;
    }
}
