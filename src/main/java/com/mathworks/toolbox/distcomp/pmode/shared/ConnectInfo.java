/*
 * Join information whose connector side also carries its security description.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

public interface ConnectInfo extends JoinInfo, Serializable {
	ConnectorSecurityDescription getConnectorSecurityDescription();
}
