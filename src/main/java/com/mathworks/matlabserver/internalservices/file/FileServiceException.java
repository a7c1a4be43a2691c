package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.common.ServiceException;

/**
 * A fault in processing a file operation.
 */
public class FileServiceException extends ServiceException
{
    /*--------------------------------------------------------------------------------------------
     * Constructors
     *------------------------------------------------------------------------------------------*/
    
	/**
	 * Creates an instance of a FileServiceException with the given message.
	 * @param message The message to associate with this exception.
	 */
	public FileServiceException(String message)
	{
		// Only a message is passed to ServiceException, so this constructor does not chain an
		// underlying exception.
		super(message);
	}

}
