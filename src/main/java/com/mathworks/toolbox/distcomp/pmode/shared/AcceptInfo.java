/*
 * Join information whose acceptor side also carries its security description.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

public interface AcceptInfo extends JoinInfo, Serializable {
	AcceptorSecurityDescription getAcceptorSecurityDescription();
}
