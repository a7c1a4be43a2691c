/*
 * Asks for the last used session and carries a session name, an updatePath flag and a session home
 * directory. Equality and hashCode use only the session name. The flag and the home directory are
 * ignored, so requests that differ only in those compare equal.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to retrieve the data of the last used session.
 * 
 */
@ExposeClass
@Dependencies({ DependencyTypes.INTERPRETER, DependencyTypes.PATH })
public class LastUsedSessionRequestMessageDO extends AbstractMessageDO implements SessionRequest {

  private static final long serialVersionUID = 1L;
  private SessionNameDO sessionName;
  // Starts true, so a request built without calling setUpdatePath carries true.
  private boolean updatePath = true;
  // The empty-string default keeps the getter non-null until null is set explicitly.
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

    LastUsedSessionRequestMessageDO that = (LastUsedSessionRequestMessageDO) o;

    if (sessionName != null ? !sessionName.equals(that.sessionName) : that.sessionName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses 0 for a null name, which matches equals treating two null names as equal.
    return sessionName != null ? sessionName.hashCode() : 0;
  }

  public boolean getUpdatePath() {
    return updatePath;
  }

  public void setUpdatePath(boolean updatePath) {
    this.updatePath = updatePath;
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
