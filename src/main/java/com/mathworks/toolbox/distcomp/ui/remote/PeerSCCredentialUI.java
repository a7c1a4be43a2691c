/*
 * Shows one label saying no credentials are needed, filled in with the current system user from
 * the user.name property. It returns an empty credential built by EmptyCredentialDescription from
 * an empty parameter map.
 */
package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.EmptyCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.text.MessageFormat;

/**
 * Credential UI for a connection that requires no credentials.
 */
class PeerSCCredentialUI extends AbstractCredentialUI {

    PeerSCCredentialUI() {
        final MJLabel descriptionLabel = new MJLabel(MessageFormat.format(sRes.getString("remote.peersccredential.nocredentialsrequired.label"),
                                                                          System.getProperty("user.name")));
        addLine(descriptionLabel);
    }

    @Override
    Credential getCredential() {
        final ParameterMap params = new ParameterMap();
        return EmptyCredentialDescription.INSTANCE.create(params);
    }

    @Override
    String getLabel() {
        // This credential type has an empty label string.
        return "";
    }

}
