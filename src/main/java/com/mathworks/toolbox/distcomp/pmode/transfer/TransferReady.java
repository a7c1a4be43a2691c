/*
 * A command holding only a sequence number, which tells the other side that this side is ready.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

class TransferReady extends TransferCommand
{
	private static final long serialVersionUID = 1640994031315421203L;

		public TransferReady(long transferSeqNumber)
		{
			super(transferSeqNumber);
		}
}
