/*
 * Carries one block of transfer data together with its block number for a given transfer sequence
 * number.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

class TransferPayload extends TransferDataItem
{

private static final long serialVersionUID = -6898012890190634721L;


		public byte[] fData;
		public long fBlockNumber;
		
		
		
		public TransferPayload( long transferSeqNumber, byte[] data, long blockNumber )
		{
			super(transferSeqNumber);
			
			// Checked only when assertions are enabled; the array is stored as passed in, not
			// copied.
			assert( data != null ) : "Data for transmission must never be null." ; 
			assert( blockNumber >= 0 ) : "Block numbers must be >= 0." ; 
			
			fData = data;
			fBlockNumber = blockNumber;
		}
		
		
}
