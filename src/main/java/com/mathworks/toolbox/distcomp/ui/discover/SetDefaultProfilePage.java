/*
 * Builds the wizard's last page, which reports the profile being created and offers a checkbox to
 * make it the default. It follows the shared model: DISCOVERY_STARTED shows a busy status and
 * locks the controls, PROFILE_NAME_CHANGED shows the profile name with a passed icon and unlocks
 * the checkbox and FINISH, and SET_AS_DEFAULT_PROPERTY_CHANGED keeps the checkbox in step with the
 * model. Pressing FINISH posts the Callback returned by getCallback. The checkbox text depends on
 * the session info from ClientSessionInfoProvider, read at construction and again on each button
 * setup.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.ui.desk.ClientSessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The final page of the dialog, listing the new profile.
 */
final class SetDefaultProfilePage extends DefaultWizardPage implements PropertyChangeListener,
                                                                       PageActionProvider {
    private final DiscoverClusterWizardModel fDiscoverClusterModel;
    /**
     * Posted only by doFinish to tell the holder of getCallback's result that the user has
     * finished.
     */
    private final Callback fSetDefaultProfileCallback = new Callback();
    /**
     * Shows no text or icon until DISCOVERY_STARTED or PROFILE_NAME_CHANGED arrives.
     */
    private final JLabel fOverallStatusLabel;
    
    /**
     * Assigned once in the constructor, but not final.
     */
    private JCheckBox fSetDefaultCheckBox;
    private JLabel fAdditionalLabel;
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    SetDefaultProfilePage(final DiscoverClusterWizardModel discoverClusterModel) {
        super(sRes.getString("DiscoverDialog.SetDefaultProfilePage"));
        
        fDiscoverClusterModel = discoverClusterModel;
        fDiscoverClusterModel.addPropertyChangeListener(this);
        
        fSetDefaultCheckBox = new MJCheckBox();
        // Starts ticked, matching the model's default of making the created profile the default.
        fSetDefaultCheckBox.setSelected(true);
        // Must follow the check box's creation, because updateCheckBoxLabel writes to it.
        updateCheckBoxLabel();
        fSetDefaultCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The model fires SET_AS_DEFAULT_PROPERTY_CHANGED, which comes back through
                // propertyChange and sets the box to the value it already has.
                fDiscoverClusterModel.setCreatedProfileAsDefault(fSetDefaultCheckBox.isSelected());
            }
        });
        // Stays disabled until PROFILE_NAME_CHANGED reports a created profile.
        fSetDefaultCheckBox.setEnabled(false);
        
        fOverallStatusLabel = new MJLabel();
        
        // Unlike the check box, this label starts enabled and is only disabled when
        // DISCOVERY_STARTED arrives.
        fAdditionalLabel = new MJLabel(sRes.getString("DiscoverDialog.AdditionalLabel.ProfileCreated"));
        this.addComponent(fOverallStatusLabel);
        this.addComponent(fSetDefaultCheckBox);
        this.addComponent(fAdditionalLabel);
        this.addComponent(new JPanel(), true);
        
        fSetDefaultCheckBox.setName("SetDefaultCheckBox");
        fOverallStatusLabel.setName("SetDefaultProfilePage.StatusLabel");
    }
    
    /**
     * Chooses between two resource strings by the session's restart-on-cluster-change setting and
     * replaces the check box text with it.
     */
    private void updateCheckBoxLabel() {
        final SessionInfo sessionInfo = ClientSessionInfoProvider.getInstance().getSessionInfo();
        final String checkboxText;
        if (sessionInfo.getRestartOnClusterChange()) {
            checkboxText = sRes.getString("DiscoverDialog.SetDefaultCheckBox");
        } else {
            checkboxText = sRes.getString("DiscoverDialog.SetDefaultCheckBox.NoRestart");
        }
        fSetDefaultCheckBox.setText(checkboxText);
    }
    
    /*
     * Set up the states of the wizard buttons.
     */
    @Override
    public void setupWizardButtons() {
        super.setupWizardButtons();
        
        // BACK, NEXT and CANCEL all receive the same event, while FINISH receives two events in a
        // fixed order.
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "NEXT");
        
        fireButtonEvent(3300, "CANCEL");
        
        // FINISH is shown but disabled until a profile has been created
        fireButtonEvent(3299, "FINISH");
        fireButtonEvent(3302, "FINISH");
        
        // Re-reading here picks up a change to the session's restart setting made since the page
        // was constructed.
        updateCheckBoxLabel();
    }
    
    public boolean showBannerPane() {
        return false;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        final String prop = event.getPropertyName();
        // Any property name other than the three handled here is ignored.
        if (prop.equals(DiscoverClusterWizardModel.SET_AS_DEFAULT_PROPERTY_CHANGED)) {
            fSetDefaultCheckBox.setSelected(fDiscoverClusterModel.isCreatedProfileAsDefault());
        } else if (prop.equals(DiscoverClusterWizardModel.PROFILE_NAME_CHANGED)) {
            final String profileName = fDiscoverClusterModel.getCreatedProfileName();
            // The profile name is passed as the first format argument of the resource pattern; a
            // null name is formatted as the text null.
            final String displayString = MessageFormat.format(sRes.getString("DiscoverDialog.StatusLabel.ProfileCreated"), profileName);
            fOverallStatusLabel.setText(displayString);
            fOverallStatusLabel.setIcon(ParallelIcon.PASSED.getIcon());
            
            // Now we have a profile, let the user confirm it and finish
            fAdditionalLabel.setEnabled(true);
            fSetDefaultCheckBox.setEnabled(true);
            fireButtonEvent(3301, "FINISH");
        } else if (prop.equals(DiscoverClusterWizardModel.DISCOVERY_STARTED)) {
            fOverallStatusLabel.setText(sRes.getString("DiscoverDialog.StatusLabel.ProfileCreating"));
            fOverallStatusLabel.setIcon(ParallelIcon.BUSY.getIcon());
            
            // Nothing can be changed until the profile exists
            fAdditionalLabel.setEnabled(false);
            fSetDefaultCheckBox.setEnabled(false);
        }
    }
    
    @Override
    public void doCancel() {
        // Do nothing
    }
    
    @Override
    public void doNext() {
        assert false : "Finish should not be called";
    }
    
    @Override
    public void doFinish() {
        // Disable FINISH once it has been pressed
        fireButtonEvent(3302, "FINISH");
        // Fire the callback for action when we are finished
        fSetDefaultProfileCallback.postCallback();
    }
    
    public Callback getCallback() {
        return fSetDefaultProfileCallback;
    }
}
