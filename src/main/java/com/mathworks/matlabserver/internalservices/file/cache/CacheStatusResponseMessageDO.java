/*
 * Replies with a single flag, cacheLatest, which stays false until set, and equality and hashing
 * depend on that flag alone.
 */
package com.mathworks.matlabserver.internalservices.file.cache;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

@ExposeClass
public class CacheStatusResponseMessageDO extends AbstractResponseMessageDO {

	private boolean cacheLatest;
	
	public boolean isCacheLatest() {
		return cacheLatest;
	}
	
	public void setCacheLatest(boolean cacheLatest) {
		this.cacheLatest = cacheLatest;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof CacheStatusResponseMessageDO)) {
			return false;
		}
		
		CacheStatusResponseMessageDO that = (CacheStatusResponseMessageDO) o;
		if (cacheLatest != that.cacheLatest) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		// Maps true to 1 and false to 0, so equal flags always hash alike and the two possible
		// values never collide.
		int result = (cacheLatest ? 1 : 0);
		return result;
	}
}
