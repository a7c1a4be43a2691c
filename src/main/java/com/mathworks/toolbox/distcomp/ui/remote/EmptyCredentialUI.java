/*
 * Shows one label saying no credentials are needed, and supplies a credential built by
 * EmptyCredentialDescription from a new, empty ParameterMap.
 */
package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.EmptyCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * User interface component to allow configuration of an
 * EmptyCredentialDescription.
 *
 */
class EmptyCredentialUI extends AbstractCredentialUI {

    EmptyCredentialUI() {
        addLine(new MJLabel(sRes.getString("remote.emptycredential.nocredentialsrequired.label")));
    }

    @Override
    Credential getCredential() {
        return EmptyCredentialDescription.INSTANCE.create(new ParameterMap());
    }

    @Override
    String getLabel() {
        // An empty label makes the ParameterPanel renderer show only the protocol text for this
        // item, with no " - " suffix.
        return "" ;
    }
}
