package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.util.ResourceBundle;

/**
 * A helper class to be extended by any credential UI.
 */
abstract class AbstractCredentialUI extends StyleGuidePanel {

    /**
     * The AbstractCredentialUI fires a <code>PropertyChangeEvent</code> with this
     * name when one of the values it configures changes. The <code>oldValue</code>
     * property of the event is the previous value; the <code>newValue</code>
     * property is the new value entered in the changed GUI component.
     */
    static String CREDENTIAL_CHANGED_PROPERTY = "CredentialChanged";

    /**
     * Resource catalog
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    /**
     * @return The Credential holding the GUI configuration
     */
    abstract Credential getCredential();

    /**
     * @return Short descriptive label for the credential UI
     */
    abstract String getLabel();
}
