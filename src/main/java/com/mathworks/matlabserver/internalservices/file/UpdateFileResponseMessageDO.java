/*
 * Carries one file description back to the caller, and equality and hashing depend on that field
 * alone, with null accepted.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response message for Update file operation.
 *
 */
@ExposeClass
public class UpdateFileResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

	private FileInfoDO fileInfo;

	public FileInfoDO getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(FileInfoDO fileInfo) {
		this.fileInfo = fileInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class check stops this message from equalling any subclass instance, and
		// inherited response fields are not compared.
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		UpdateFileResponseMessageDO that = (UpdateFileResponseMessageDO) o;
		if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// A null description hashes to 0, so two responses with no description are equal and hash
		// alike.
		return fileInfo != null ? fileInfo.hashCode() : 0;
	}
}
