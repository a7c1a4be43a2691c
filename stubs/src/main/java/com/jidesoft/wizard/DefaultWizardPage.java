/*
 * Stand-in for the commercial JIDE wizard's page (not on Maven Central): a dialog page of jide-oss
 * whose components are laid out top to bottom; the wizard sets up its buttons as it is shown and
 * asks whether it wants the wizard's banner.
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public abstract class DefaultWizardPage extends AbstractDialogPage {
    private WizardDialog owner;
    private int rows;

    protected DefaultWizardPage(String title) {
        super(title);
        setLayout(new GridBagLayout());
    }

    public void addComponent(Component component) {
        addComponent(component, false);
    }

    /** Adds the component below the others; an expanding one takes the height left. */
    public void addComponent(Component component, boolean expand) {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = rows++;
        constraints.weightx = 1;
        constraints.weighty = expand ? 1 : 0;
        constraints.fill = expand ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 0, 2, 0);
        add(component, constraints);
    }

    /** Sets up the wizard's buttons as this page is shown; pages fire their button events here. */
    public void setupWizardButtons() {
    }

    /** Whether the wizard shows its banner (the page's title) above this page. */
    public boolean showBannerPane() {
        return true;
    }

    public WizardDialog getOwner() {
        return owner;
    }

    void setOwner(WizardDialog owner) {
        this.owner = owner;
    }

    @Override
    public void lazyInitialize() {
    }
}
