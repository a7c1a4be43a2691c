/*
 * Returns the SessionDataDO for a loaded session; equals, hashCode and toString all work through
 * that one field.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return session data.
 * 
 */
@ExposeClass
public class LoadSessionResponseMessageDO extends AbstractResponseMessageDO {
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

    LoadSessionResponseMessageDO that = (LoadSessionResponseMessageDO) o;

    // Two responses with null data are equal; null against non-null is not.
    if (sessionData != null ? !sessionData.equals(that.sessionData) : that.sessionData != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return sessionData != null ? sessionData.hashCode() : 0;
  }

  @Override
  public String toString() {
    // Embeds SessionDataDO.toString, which prints array fields element by element. With no data
    // set this gives "LoadSessionResponseMessageDO [sessionData=null]".
    return "LoadSessionResponseMessageDO [sessionData=" + sessionData + "]";
  }
}
