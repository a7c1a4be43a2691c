/*
 * Carries a rename request as two file descriptions, one for the file before the rename and one
 * for it after. Equality, hashing and the text form all call methods on both fields without a null
 * check, so both setters must be called before any of them, or they throw NullPointerException.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

@ExposeClass
@MultipleMessages
public class RenameFileRequestMessageDO extends AbstractMessageDO implements FileServiceRequest {

    private static final long serialVersionUID = 1L;

	private FileInfoDO originalFileInfo;
	private FileInfoDO newFileInfo;

	public FileInfoDO getOriginalFileInfo() {
		return originalFileInfo;
	}
	public void setOriginalFileInfo(FileInfoDO originalFileInfo) {
		this.originalFileInfo = originalFileInfo;
	}
	public FileInfoDO getNewFileInfo() {
		return newFileInfo;
	}
	public void setNewFileInfo(FileInfoDO newFileInfo) {
		this.newFileInfo = newFileInfo;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof RenameFileRequestMessageDO)) {
			return false;
		}
		
		RenameFileRequestMessageDO that = (RenameFileRequestMessageDO) o;
		// Only the two file descriptions decide equality, and inherited message state is never
		// compared.
		if (!newFileInfo.equals(that.newFileInfo)) {
			return false;
		}
		if (!originalFileInfo.equals(that.originalFileInfo)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = originalFileInfo.hashCode();
		result = 31 * result + newFileInfo.hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("RenameFileRequestMessageDO");
		// Writes only the name from each description, not the whole description.
		sb.append("{originalFileInfo=").append(originalFileInfo.getName());
		sb.append(", newFileInfo=").append(newFileInfo.getName());
		sb.append('}');
		return sb.toString();
	}
}
