package com.mathworks.toolbox.distcomp.ui.widget;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.DefaultOverlayable;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Base class for all configurable property views.
 */
public abstract class ConfigurablePropertyView extends StyleGuideRelatedPanel
    implements PropertyChangeListener, Destroyable {
    /**
     * From construction until destroy, the property holds this view as a listener.
     */
    private Property fProperty;
    /**
     * A left inset of -5 shifts the overlay label left from its WEST position.
     */
    private static final Insets OVERLAY_INSETS = new Insets(0, -5, 0, 0);

    static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    ConfigurablePropertyView(Property aProperty) {
        assert aProperty.getPropertyInfo().isConfigurable() : "The property is not configurable.";

        fProperty = aProperty;
        fProperty.addPropertyChangeListener(this);
    }

    /**
     * Updates the UI based on the value in the Property.
     *
     * @param aValue the current or new value.
     */
    abstract void updateUI(Object aValue);

    /**
     * Updates the value in the Property from the UI.
     */
    abstract void commitEdit();

    final Property getProperty() {
        return fProperty;
    }

    /**
     * Create a label that shows the default value of the property.
     *
     * @return a label component that shows the default value of the property.
     */
    final JComponent createDefaultValueDecorator() {
        // Precondition: the property has a default string, which fills the first argument of the
        // resource pattern.
        assert fProperty.getPropertyInfo().hasDefaultString() :
            "The property does not have a default string";

       return new MJLabel(MessageFormat.format(
            sRes.getString("ConfigurableView.Decorator.DefaultLabel"),
            getProperty().getPropertyInfo().getDefaultString()));
    }

    /**
     * Adds an label on top of the provided component with the text <code>"use default"</code> when
     * the property has a default value.
     *
     * @param aComponent the component to decorate.
     * @param aName the name to assign to the label.
     *
     * @return the result of the decorated component. Simply aComponent when the property does not have
     *         a default value or a {@link com.jidesoft.swing.DefaultOverlayable} otherwise. The caller
     *         should replace aComponent with the returned component in the gui.
     */
    final JComponent addUseDefaultOverlayDecorator(final JComponent aComponent, String aName) {
        // Without a default string the component is returned unchanged and no listeners are added.
        if (!fProperty.getPropertyInfo().hasDefaultString()) {
            return aComponent;
        }

        // this is the label that goes on top of whatever we are overlaying
        MJLabel overlayLabel = new MJLabel(sRes.getString("ConfigurableView.Common.UseDefaultLabel"));
        // try to match the JIDE look and feel disabled color
        Color disabledColor = UIDefaultsLookup.getColor("Label.disabledForeground");
        // Falls back to gray when the look and feel has no such key.
        if (disabledColor == null) {
            disabledColor = Color.GRAY;
        }
        overlayLabel.setForeground(disabledColor);
        overlayLabel.setName(aName + ".OverlayableLabel");

        // overlay the label on the component
        final DefaultOverlayable overlayable = new DefaultOverlayable(aComponent, overlayLabel,
                                                                      SwingConstants.WEST);
        overlayable.setOpaque(false);
        overlayable.setOverlayLocationInsets(OVERLAY_INSETS);
        // The hint hides while the component has focus so it does not cover typing, and may
        // reappear when focus leaves.
        aComponent.addFocusListener(new FocusListener() {
            @Override public void focusGained(FocusEvent aFocusEvent) { updateOverlayVisibility(aComponent, overlayable); }
            @Override public void focusLost(FocusEvent aFocusEvent) { updateOverlayVisibility(aComponent, overlayable); }
        });

        // forward mouse events to the component since the label is the top component.
        overlayLabel.addMouseListener(new MouseListener() {
            @Override public void mouseClicked(MouseEvent aEvent) { redispatchMouseEvent(aComponent, aEvent); }
            @Override public void mousePressed(MouseEvent aEvent) { redispatchMouseEvent(aComponent, aEvent); }
            @Override public void mouseReleased(MouseEvent aEvent) { redispatchMouseEvent(aComponent, aEvent); }
            @Override public void mouseEntered(MouseEvent aEvent) { redispatchMouseEvent(aComponent, aEvent); }
            @Override public void mouseExited(MouseEvent aEvent) { redispatchMouseEvent(aComponent, aEvent); }
        });

        // Update the overlay visibility when the value changes.
        fProperty.addPropertyChangeListener(new PropertyChangeListener() {
            // Whatever thread reports the change, the visibility update runs on the event dispatch
            // thread.
            @Override public void propertyChange(PropertyChangeEvent aEvent) {
                MJUtilities.runOnEventDispatchThread(new Runnable() { @Override public void run() {
                    updateOverlayVisibility(aComponent, overlayable);
                }});
            }
        });
        // Sets the starting visibility, since no event has fired yet.
        updateOverlayVisibility(aComponent, overlayable);
        return overlayable;
    }

    /**
     * Retargets a copy of the event to aComponent. X and Y are copied unchanged from the label's
     * event.
     */
    static void redispatchMouseEvent(JComponent aComponent, MouseEvent aMouseEvent) {
        aComponent.dispatchEvent(new MouseEvent(
            aComponent, aMouseEvent.getID(), aMouseEvent.getWhen(),
            aMouseEvent.getModifiers(), aMouseEvent.getX(), aMouseEvent.getY(),
            aMouseEvent.getClickCount(), aMouseEvent.isPopupTrigger()));
    }

    /**
     * Focus always hides the hint. Otherwise it is shown exactly when the property holds its
     * default value.
     */
    private void updateOverlayVisibility(JComponent aComponent, DefaultOverlayable aOverlayable) {
        if (aComponent.hasFocus()) {
            aOverlayable.setOverlayVisible(false);
        } else {
            aOverlayable.setOverlayVisible(fProperty.isDefaultValue());
        }
    }

    /**
     * Called by property model when the property value changes.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent aPropertyChangeEvent) {
        // The new value is taken from the event before switching threads, so updateUI sees this
        // event's value.
        final Object newValue = aPropertyChangeEvent.getNewValue();
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                updateUI(newValue);
            }
        });
    }

    /**
     * Stops listening to the property.
     */
    @Override
    public void destroy() {
        fProperty.removePropertyChangeListener(this);
    }
}
