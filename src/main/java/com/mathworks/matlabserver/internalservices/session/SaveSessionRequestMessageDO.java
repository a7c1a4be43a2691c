/*
 * Carries the full SessionDataDO to save plus a session home directory. There is no separate name
 * field: setSessionName and getSessionName read and write the name inside sessionData. The name
 * therefore counts in equals and hashCode only through that object. The home directory is left out
 * of both.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * Message to pass save data including command history and files to be loaded.
 * 
 */
@ExposeClass
@Dependencies({ DependencyTypes.INTERPRETER, DependencyTypes.PATH })
public class SaveSessionRequestMessageDO extends AbstractComputeRequestMessageDO implements SessionRequest {

  private static final long serialVersionUID = 1L;
  private SessionDataDO sessionData;
  private String sessionHomeDir = "";

  public SaveSessionRequestMessageDO() {
    super();
  }

  public SessionDataDO getSessionData() {
    return sessionData;
  }

  public void setSessionData(SessionDataDO sessionData) {
    this.sessionData = sessionData;
  }

  public void setSessionHomeDir(String sessionHomeDir)
  {
    this.sessionHomeDir = sessionHomeDir;
  }

  public String getSessionHomeDir()
  {
    return sessionHomeDir;
  }

  @Override
  public void setSessionName(SessionNameDO sessionName) {
    // Lazily create the session data so the name can be stored.
    if (sessionData == null) {
      // Data is created only here; getSessionName never creates it. A later setSessionData call
      // replaces this object along with the name stored in it.
      sessionData = new SessionDataDO();
    }

    sessionData.setSessionName(sessionName);
  }

  @Override
  public SessionNameDO getSessionName() {
    if (sessionData == null) {
      // No data means no name yet. Returning early avoids a NullPointerException and leaves
      // sessionData unset.
      return null;
    }

    return sessionData.getSessionName();
  }

  @Override
  public int hashCode() {
    // Setting a name changes sessionData's hash, and so this request's hash. Renaming a request
    // while it sits in a hash-based collection would strand it.
    return sessionData != null ? sessionData.hashCode() : 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SaveSessionRequestMessageDO that = (SaveSessionRequestMessageDO) o;

    if (sessionData != null ? !sessionData.equals(that.sessionData) : that.sessionData != null) {
      return false;
    }

    return true;
  }
}
