/*
 * Immutable record of one workspace variable as four strings: name, class, size and byte count.
 * TaskUtil receives lists of these under the "workspacedata" key and stores them in TaskOutput.
 */
package com.mathworks.matlabserver.common.task;

import java.io.Serializable;

public final class WorkspaceVariable implements Serializable
{
	private static final long 		serialVersionUID 		= 1L;
	
	private String					fNameStr;
	
	private String					fClassStr;
	
	private String					fSizeStr;
	
	private String					fBytesStr;
	
	public WorkspaceVariable(final String name,
							 final String classstr,
							 final String size,
							 final String bytes)
	{
		fNameStr = name;
		fClassStr = classstr;
		fSizeStr = size;
		fBytesStr = bytes;
	}
	
	public String getNameStr()
	{
		return fNameStr;
	}
	
	public String getClassStr()
	{
		return fClassStr;
	}
	
	public String getSizeStr()
	{
		return fSizeStr;
	}
	
	public String getBytesStr()
	{
		return fBytesStr;
	}
}
