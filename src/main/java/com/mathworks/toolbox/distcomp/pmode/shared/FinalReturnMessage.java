/*
 * Marker subtype of ReturnMessage with no members of its own.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public interface FinalReturnMessage extends ReturnMessage {

	
	
}
