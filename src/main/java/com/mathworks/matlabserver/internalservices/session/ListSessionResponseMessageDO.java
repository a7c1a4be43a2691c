package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

/**
 * Message to return a list of session names.
 * 
 */
@ExposeClass
public class ListSessionResponseMessageDO extends AbstractResponseMessageDO {
  private static final long serialVersionUID = 1L;
  private SessionNameDO[] sessionNameList;

  /**
   * @return the session names
   */
  public SessionNameDO[] getSessionNameList() {
    // Returns the stored array itself, so a caller's changes to its elements show through.
    return sessionNameList;
  }

  /**
   * Set an array of session names
   *
   * @param sessionNameList array of session names
   */
  public void setSessionNameList(SessionNameDO[] sessionNameList) {
    this.sessionNameList = sessionNameList;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ListSessionResponseMessageDO that = (ListSessionResponseMessageDO) o;

    // Compares element by element. Two null lists are equal, but a null list and an empty one are
    // not.
    if (!Arrays.equals(sessionNameList, that.sessionNameList)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A null list hashes to 0, matching equals treating two null lists as equal.
    return sessionNameList != null ? Arrays.hashCode(sessionNameList) : 0;
  }
}
