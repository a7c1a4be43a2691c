/*
 * Describes one share: a file, the user who produces it and an array of consuming users. It is the
 * element type of the share arrays in the request and response messages here, so its equals and
 * hashCode decide how those messages compare. Any of the three fields may be null, and equals,
 * hashCode and toString each handle that case.
 */
package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserInfoDO;

import java.io.Serializable;
import java.util.Arrays;

@ExposeClass
public class ShareDO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private FileInfoDO fileInfo;
	private UserInfoDO producer;
	private UserInfoDO[] consumers;
	
	public FileInfoDO getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(FileInfoDO fileInfo) {
		this.fileInfo = fileInfo;
	}
	
	public UserInfoDO getProducer() {
		return producer;
	}
	public void setProducer(UserInfoDO producer) {
		this.producer = producer;
	}
	public UserInfoDO[] getConsumers() {
		return consumers;
	}
	public void setConsumers(UserInfoDO[] consumers) {
		this.consumers = consumers;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		ShareDO shareDO = (ShareDO) o;
		// Consumers are compared in order, so the same users listed in a different order make two
		// shares unequal.
		if (!Arrays.equals(consumers, shareDO.consumers)) {
			return false;
		}
		if (fileInfo != null ? !fileInfo.equals(shareDO.fileInfo) : shareDO.fileInfo != null) {
			return false;
		}
		if (producer != null ? !producer.equals(shareDO.producer) : shareDO.producer != null) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = fileInfo != null ? fileInfo.hashCode() : 0;
		result = 31 * result + (producer != null ? producer.hashCode() : 0);
		// Combines as (fileHash * 31 + producerHash) * 31 + consumersHash, using 0 for any null
		// field; with all fields null the result is 0.
		result = 31 * result + (consumers != null ? Arrays.hashCode(consumers) : 0);
		return result;
	}
	
	@Override
	public String toString() {
		return "ShareDO{" +
				"fileInfo=" + fileInfo +
				", producer=" + producer +
				", consumers=" + (consumers == null ? null : Arrays.asList(consumers)) +
				'}';
	}
}
