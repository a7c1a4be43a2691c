/*
 * Extends MessageService without adding any methods, and declares only two string constants: the
 * separator "@" and the extension ":share".
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.message.MessageService;

public interface SharedDirectoryService extends MessageService {
	
	public static final String SHARE_SEPARATOR = "@";
	public static final String SHARE_EXTENSION = ":share";

}
