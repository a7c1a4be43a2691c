/*
 * Pairs a resource path with a long timestamp, and both take part in equality and hashing. The
 * timestamp is written through setLastModifiedPath and read through getLastModifiedTime, and both
 * methods use the same field.
 */
package com.mathworks.matlabserver.internalservices.file.cache;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.file.FileServiceRequest;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

@ExposeClass
public class CacheStatusRequestMessageDO extends AbstractComputeRequestMessageDO implements
		FileServiceRequest {

	private static final long serialVersionUID = 1L;
	
	private String resourcePath;
	/**
	 * Stays 0 if never set, and 0 then counts in equality and hashing like any other value.
	 */
	private long lastModifiedPath;
	
	public String getResourcePath() {
		return resourcePath;
	}
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	public void setLastModifiedPath(long lastModifiedTime) {
		this.lastModifiedPath = lastModifiedTime;
	}
	
	public long getLastModifiedTime() {
		return lastModifiedPath;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof CacheStatusRequestMessageDO)) {
			return false;
		}
		
		CacheStatusRequestMessageDO that = (CacheStatusRequestMessageDO) o;
		if (lastModifiedPath != that.lastModifiedPath) {
			return false;
		}
		if (resourcePath != null ? 
				!resourcePath.equals(that.resourcePath) : that.resourcePath != null) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = resourcePath != null ? resourcePath.hashCode() : 0;
		// Folds the 64-bit time into 32 bits by XORing its high and low halves. For 4294967296 (1L
		// << 32) the halves are 1 and 0, which gives 1, so with a null path the hash is 31 * 0 + 1
		// = 1.
		result = 31 * result + (int) (lastModifiedPath ^ (lastModifiedPath >>> 32));
		return result;
	}
}
