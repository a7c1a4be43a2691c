/*
 * Holds the SessionDataDO returned for a last-used-session request. Equality and hashing delegate
 * to that object, so two responses are equal when their session data are equal or both null.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return session data such as command history and files to be loaded.
 * 
 */
public class LastUsedSessionResponseMessageDO extends AbstractResponseMessageDO {
  private static final long serialVersionUID = 1L;
  private SessionDataDO sessionData;

  public SessionDataDO getSessionData() {
    return sessionData;
  }

  public void setSessionData(SessionDataDO sessionData) {
    this.sessionData = sessionData;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LastUsedSessionResponseMessageDO that = (LastUsedSessionResponseMessageDO) o;

    if (sessionData != null ? !sessionData.equals(that.sessionData) : that.sessionData != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Null session data hashes to 0, consistent with equals treating two nulls as equal.
    return sessionData != null ? sessionData.hashCode() : 0;
  }
}
