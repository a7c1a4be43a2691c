/*
 * Opens the cluster discovery wizard. It checks that Next is enabled only while at least one place
 * to look for clusters is ticked. Pressing Next starts a discovery through the engine and leaves
 * Finish disabled until a created profile name is set on the model.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.NamedComponents;
import com.mathworks.toolbox.distcomp.ui.EngineOutput;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DiscoverClusterWizardTest {
    @Test
    public void nextStartsTheDiscoveryOnlyWhenThereIsSomewhereToLook() throws Exception {
        try (EngineOutput engine = new EngineOutput()) {
            final DiscoverClusterWizard[] wizard = new DiscoverClusterWizard[1];
            // The wizard is launched on the event thread with no parent.
            SwingUtilities.invokeAndWait(() -> wizard[0] = DiscoverClusterWizard.launchWizard(null));
            final Component dialog = wizard[0].getDialog();
            final Component next = wizard[0].getDialog().getButtonPanel().getButtonByName("NEXT");
            // An assertion that fails inside this block ends invokeAndWait with an exception, so
            // the test fails as it would on the main thread.
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(next.isEnabled());
                ((JCheckBox) NamedComponents.named(dialog, "DiscoverOnNetworkCheckBox")).doClick(0);
                assertFalse(wizard[0].getModel().isDiscoverNetwork());
                assertFalse(next.isEnabled());
                ((JCheckBox) NamedComponents.named(dialog, "DiscoverOnCloudCheckBox")).doClick(0);
                assertTrue(next.isEnabled());
                ((javax.swing.AbstractButton) next).doClick(0);
                // Next has moved the wizard to the page that sets the default profile, which
                // reports the search as in progress.
                final JLabel status = (JLabel) NamedComponents.named(dialog, "SetDefaultProfilePage.StatusLabel");
                assertEquals("Looking for clusters and making a profile...", status.getText());
                assertFalse(wizard[0].getDialog().getButtonPanel().getButtonByName("FINISH").isEnabled());
            });
            // The engine call's arguments begin with a class name under com.mathworks; a callback
            // follows, checked next.
            assertTrue(engine.await("parallel.internal.ui.DiscoverClusterWizard[com.mathworks"));
            assertTrue(engine.await("callback"));
            // The engine's side reports the profile it made: Finish can be pressed.
            SwingUtilities.invokeAndWait(() -> {
                // Setting the created profile name is what enables Finish.
                wizard[0].getModel().setCreatedProfileName("MyCluster");
                assertTrue(wizard[0].getDialog().getButtonPanel().getButtonByName("FINISH").isEnabled());
                wizard[0].getDialog().dispose();
            });
        }
    }
}
