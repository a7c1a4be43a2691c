/*
 * Builds a two-page wizard dialog around a shared model. It then starts the engine's wizard
 * function on the MATLAB thread, passing the model and both pages' callbacks, and shows the
 * dialog. The dialog's buttons go to whichever page is current. Finish and Cancel also close the
 * dialog, and Cancel first marks the model as cancelled.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.wizard.WizardDialog;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * The Discover Clusters wizard: choose where to look for clusters (the network, the cloud), then
 * see the profile made for the cluster found and choose whether it becomes the default. The
 * discovery and the profile are the engine's work: the wizard hands the engine its model and its
 * pages' callbacks, and the engine reports into the model (clusters found, the profile made).
 * Cancel stops the discovery and closes the wizard.
 */
public final class DiscoverClusterWizard {
    /**
     * Engine function called by feval; NO_OUTPUTS asks it for no return values.
     */
    private static final String ENGINE_WIZARD = "parallel.internal.ui.DiscoverClusterWizard";
    private static final int NO_OUTPUTS = 0;

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    private final DiscoverClusterWizardModel fModel = new DiscoverClusterWizardModel();
    private final SelectLocationPage fSelectLocationPage;
    private final SetDefaultProfilePage fSetDefaultProfilePage;
    private final WizardDialog fDialog;

    private DiscoverClusterWizard(Frame parent) {
        fSelectLocationPage = new SelectLocationPage(fModel);
        fSetDefaultProfilePage = new SetDefaultProfilePage(fModel);
        fDialog = new WizardDialog(parent, sRes.getString("DiscoverDialog.Title"));
        fDialog.setName("DiscoverClusterWizard");
        // Pages are added in order, so index 0, which is shown first, is the location page.
        fDialog.addPage(fSelectLocationPage);
        fDialog.addPage(fSetDefaultProfilePage);
        fDialog.setButtonPressListener(new WizardDialog.ButtonPressListener() {
            @Override
            public void buttonPressed(String buttonName) {
                // Every page added must implement PageActionProvider, or this cast fails on the
                // first button press.
                final PageActionProvider page = (PageActionProvider) fDialog.getCurrentPage();
                if (ButtonNames.NEXT.equals(buttonName)) {
                    page.doNext();
                } else if (ButtonNames.FINISH.equals(buttonName)) {
                    page.doFinish();
                    fDialog.dispose();
                } else if (ButtonNames.CANCEL.equals(buttonName)) {
                    // The flag is set before doCancel, so anything that reads the model during the
                    // page's cancel already sees it.
                    fModel.setUserCancelled(true);
                    page.doCancel();
                    fDialog.dispose();
                }
            }
        });
        // The base size of 520 by 360 is scaled by ResolutionUtils for the display, and the dialog
        // is then centred on its parent.
        fDialog.setSize(ResolutionUtils.scaleSize(520), ResolutionUtils.scaleSize(360));
        fDialog.setLocationRelativeTo(parent);
    }

    /**
     * Shows the wizard on its first page and lets the engine's side of it begin.
     *
     * @param parent the window the wizard belongs to
     * @return the wizard
     */
    public static DiscoverClusterWizard launchWizard(Frame parent) {
        final DiscoverClusterWizard wizard = new DiscoverClusterWizard(parent);
        // The engine call starts before the dialog is shown and runs on the MATLAB thread, not on
        // the caller's thread.
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                return feval(ENGINE_WIZARD, new Object[] {wizard.fModel, wizard.fSelectLocationPage.getCallback(),
                                                          wizard.fSetDefaultProfilePage.getCallback()}, NO_OUTPUTS);
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // Nothing comes back: the engine reports into the model.
            }
        }.start();
        show(wizard);
        return wizard;
    }

    private static void show(DiscoverClusterWizard wizard) {
        // The wizard always opens on the first page, the choice of location.
        wizard.fDialog.setCurrentPage(0);
        wizard.fDialog.setVisible(true);
    }

    public DiscoverClusterWizardModel getModel() {
        return fModel;
    }

    public WizardDialog getDialog() {
        return fDialog;
    }
}
