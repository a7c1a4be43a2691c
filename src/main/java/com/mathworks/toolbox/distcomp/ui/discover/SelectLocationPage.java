/*
 * Builds the wizard page where the user picks whether discovery searches the network, the cloud,
 * or both. The two checkboxes and the shared DiscoverClusterWizardModel stay in step in both
 * directions: a click writes the model, and the model's change events set the box again and
 * re-evaluate NEXT. Pressing NEXT tells the model that discovery has started and then posts the
 * Callback returned by getCallback. The page registers itself as a model listener in its
 * constructor, so it also follows changes made by other code.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineCheckBox;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The Select location page of the discover cluster wizard
 */
final class SelectLocationPage extends DefaultWizardPage implements PropertyChangeListener,
                                                                    PageActionProvider {
    /**
     * Shared model that gives the initial checkbox states and the NEXT and focus decisions, and
     * that checkbox clicks and doNext write to.
     */
    private final DiscoverClusterWizardModel fDiscoverClusterModel;
    /**
     * Posted only by doNext; whoever holds the object from getCallback is notified when discovery
     * is requested.
     */
    private final Callback fStartDiscoveryCallback = new Callback();
    private final MJMultilineCheckBox fDiscoverOnNetworkCheckBox;
    private final MJMultilineCheckBox fDiscoverInCloudCheckBox;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    SelectLocationPage(final DiscoverClusterWizardModel discoverClusterModel) {
        super(sRes.getString("DiscoverDialog.SelectLocationPage"));
        
        fDiscoverClusterModel = discoverClusterModel;
        // Model changes, including those caused by this page's own checkboxes, come back through
        // propertyChange.
        fDiscoverClusterModel.addPropertyChangeListener(this);
        
        final MJLabel whereLabel = new MJLabel(sRes.getString("DiscoverDialog.SelectLocationPage.WhereLabel"));
        
        // The initial state comes from the model, so with its defaults the network box starts
        // ticked and the cloud box cleared.
        fDiscoverOnNetworkCheckBox = new MJMultilineCheckBox(sRes.getString("DiscoverDialog.SelectLocationPage.NetworkCheckBox"), fDiscoverClusterModel.isDiscoverNetwork());
        // The listener is on the inner check box; the model setter fires DISCOVER_NETWORK_CHANGED,
        // and propertyChange then re-sets the box to the same value and updates NEXT.
        fDiscoverOnNetworkCheckBox.getCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fDiscoverClusterModel.setDiscoverNetwork(fDiscoverOnNetworkCheckBox.getCheckBox().isSelected());
            }
        });
        fDiscoverInCloudCheckBox = new MJMultilineCheckBox(sRes.getString("DiscoverDialog.SelectLocationPage.CloudCheckBox"), fDiscoverClusterModel.isDiscoverCloud());
        fDiscoverInCloudCheckBox.getCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fDiscoverClusterModel.setDiscoverCloud(fDiscoverInCloudCheckBox.getCheckBox().isSelected());
            }
        });
        
        // Put some blank space above the checkboxes
        final JComponent blankspace = new JPanel();
        // Minimum height of 20 pixels with no width requirement.
        blankspace.setMinimumSize(new Dimension(0, 20));
        
        final StyleGuidePanel mainComponent = new StyleGuidePanel();
        mainComponent.addLine(whereLabel);
        mainComponent.addLine(blankspace);
        mainComponent.addLine(fDiscoverOnNetworkCheckBox);
        mainComponent.addLine(fDiscoverInCloudCheckBox);
        mainComponent.addLine(new JPanel(), 8);
        
        this.addComponent(mainComponent, true);
        
        // Names let the inner check boxes be found by name.
        fDiscoverOnNetworkCheckBox.getCheckBox().setName("DiscoverOnNetworkCheckBox");
        fDiscoverInCloudCheckBox.getCheckBox().setName("DiscoverOnCloudCheckBox");
    }
    
    /*
     * Set up the states of the wizard buttons.
     */
    @Override
    public void setupWizardButtons() {
        // The base setup runs first, so the button events below are applied after whatever it
        // sets.
        super.setupWizardButtons();
        
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "FINISH");
        fireButtonEvent(3299, "CANCEL");
        // NEXT gets this event and then a second, model-dependent one from setupNextButton; CANCEL
        // likewise gets a later event after that call.
        fireButtonEvent(3299, "NEXT");
        setupNextButton();
        fireButtonEvent(3301, "CANCEL");

        // Focus goes to NEXT when at least one location is chosen and to CANCEL otherwise, so with
        // both boxes cleared the user lands on CANCEL; this needs the page to already have an
        // owner with a button panel.
        final Component buttonForFocus;
        if (fDiscoverClusterModel.isDiscoverNetwork() || fDiscoverClusterModel.isDiscoverCloud()) {
            buttonForFocus = getOwner().getButtonPanel().getButtonByName("NEXT");
        } else {
            buttonForFocus = getOwner().getButtonPanel().getButtonByName("CANCEL");
        }
        setDefaultFocusComponent(buttonForFocus);
    }
    
    public boolean showBannerPane() {
        return false;
    }
    
    @Override
    public void doCancel() {
        // Do nothing
    }
    
    @Override
    public void doNext() {
        // Disable NEXT once discovery has been requested
        fireButtonEvent(3302, "NEXT");
        
        // Listeners such as the final page react to DISCOVERY_STARTED before the owner is told to
        // proceed.
        fDiscoverClusterModel.discoveryStarted();
        
        // Let our owner know that it can proceed with discovery
        fStartDiscoveryCallback.postCallback();
    }
    
    @Override
    public void doFinish() {
        // Assertions only run when enabled in the JVM; otherwise this method does nothing.
        assert false : "Finish should not be called";
    }
    
    public Callback getCallback() {
        return fStartDiscoveryCallback;
    }
    
    /**
     * Only the two location events are handled and all others are ignored; calling setSelected
     * does not fire the ActionListeners, so syncing a box does not write back to the model.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        final String prop = event.getPropertyName();
        if (prop.equals(DiscoverClusterWizardModel.DISCOVER_NETWORK_CHANGED)) {
            fDiscoverOnNetworkCheckBox.getCheckBox().setSelected(fDiscoverClusterModel.isDiscoverNetwork());
            setupNextButton();
        } else if (prop.equals(DiscoverClusterWizardModel.DISCOVER_CLOUD_CHANGED)) {
            fDiscoverInCloudCheckBox.getCheckBox().setSelected(fDiscoverClusterModel.isDiscoverCloud());
            setupNextButton();
        }
    }
    
    /**
     * Picks between two NEXT events: the one for at least one selected location, or the 3302 event
     * that doNext also uses to disable NEXT.
     */
    private void setupNextButton() {
        if (fDiscoverClusterModel.isDiscoverNetwork() || fDiscoverClusterModel.isDiscoverCloud()) {
            fireButtonEvent(3301, "NEXT");
        } else {
            fireButtonEvent(3302, "NEXT");
        }
    }
}
