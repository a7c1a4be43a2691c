/*
 * Return message holding the command window output lines streamed back for one interactive
 * command. It is tied to that command's sequence number through the superclass constructor.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

/**
 * 
 *  Encapsulates streamed command window output from a single
 *  interactive command.
 * 
 */
class CmdWinOutput extends DefaultReturnMessage {

	private static final long serialVersionUID = 6013298935513570594L;

	/**
	 * Public and returned as is by getStrings, so callers share the same array.
	 */
	public String[] fWinOutput;
	
	public CmdWinOutput(String[] strings, long originalSeqNumber) {
                super(originalSeqNumber);
                fWinOutput = strings;
	}
        
        public String toString() {
            return "Command window output for command " + fOriginalSequenceNumber;
        }
        
        public String[] getStrings() {
            return fWinOutput;
        }
}
