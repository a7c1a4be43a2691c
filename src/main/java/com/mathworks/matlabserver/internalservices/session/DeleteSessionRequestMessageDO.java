/*
 * Carries the name of a session to delete and a session home directory string. Both are set by the
 * sender through the SessionRequest accessors. Equality and hash codes depend on the session name
 * alone, so two requests that differ only in home directory compare equal.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to request deletion of a session.
 * 
 */
@ExposeClass
@Dependencies({ DependencyTypes.INTERPRETER, DependencyTypes.PATH })
public class DeleteSessionRequestMessageDO extends AbstractMessageDO implements SessionRequest {

  private static final long serialVersionUID = 1L;
  private SessionNameDO sessionName;
  // Defaults to an empty string rather than null, so getSessionHomeDir stays non-null until a
  // caller sets null.
  private String sessionHomeDir = "";

  public SessionNameDO getSessionName() {
    return sessionName;
  }

  public void setSessionName(SessionNameDO sessionName) {
    this.sessionName = sessionName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DeleteSessionRequestMessageDO that = (DeleteSessionRequestMessageDO) o;

    // Null-safe: two null names are equal, while a null name against a non-null one gives false.
    if (sessionName != null ? !sessionName.equals(that.sessionName) : that.sessionName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return sessionName != null ? sessionName.hashCode() : 0;
  }

  public void setSessionHomeDir(String sessionHomeDir)
  {
    this.sessionHomeDir = sessionHomeDir;
  }

  public String getSessionHomeDir()
  {
    return sessionHomeDir;
  }
}
