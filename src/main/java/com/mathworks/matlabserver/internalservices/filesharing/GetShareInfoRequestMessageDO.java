/*
 * Holds an array of file descriptions as a get-share-info request, compared and hashed element by
 * element.
 */
package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.Arrays;

@ExposeClass
public class GetShareInfoRequestMessageDO extends AbstractMessageDO {

	private static final long serialVersionUID = 1L;
	
	private FileInfoDO[] files;
	
	public FileInfoDO[] getFiles() {
		return files;
	}
	
	public void setFiles(FileInfoDO[] files) {
		this.files = files;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		GetShareInfoRequestMessageDO that = (GetShareInfoRequestMessageDO) o;
		// The messages are equal only when both arrays are null, or when they hold equal
		// FileInfoDO elements in the same order.
		if (!Arrays.equals(files, that.files)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return files != null ? Arrays.hashCode(files) : 0;
	}
	
	@Override
	public String toString() {
		// Lists every file through Arrays.toString, which prints null for a null array and
		// otherwise each element's own text.
		return "GetShareInfoRequestMessageDO [files="+ Arrays.toString(files) + "]";
	}
}
