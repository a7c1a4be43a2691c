/*
 * Returns share information as an array of ShareDO elements, each pairing a file with its producer
 * and consumers.
 */
package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

@ExposeClass
public class GetShareInfoResponseMessageDO extends AbstractResponseMessageDO {

	private static final long serialVersionUID = 1L;

	private ShareDO[] shares;

	public ShareDO[] getShares() {
		return shares;
	}

	public void setShares(ShareDO[] shares) {
		this.shares = shares;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		GetShareInfoResponseMessageDO that = (GetShareInfoResponseMessageDO) o;
		// Array equality works element by element and depends on order, calling ShareDO.equals for
		// each pair.
		if (!Arrays.equals(shares, that.shares)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return shares != null ? Arrays.hashCode(shares) : 0;
	}

	@Override
	public String toString() {
		// Prints only the class name, so the text form never includes the share array.
		return "GetShareInfoResponseMessageDO";
	}
}
