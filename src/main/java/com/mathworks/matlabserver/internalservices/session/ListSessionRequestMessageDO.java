/*
 * Requests the list of sessions and carries only a session home directory. The session name
 * accessors required by SessionRequest are not supported.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to get a list of session names.
 *
 */
@Dependencies({ DependencyTypes.INTERPRETER, DependencyTypes.PATH })
public class ListSessionRequestMessageDO extends AbstractMessageDO implements SessionRequest {
  
  private static final long serialVersionUID = 1L;
  // Empty by default, not null.
  private String sessionHomeDir = "";

  @Override
  public void setSessionName(SessionNameDO sessionName) {
    // Throws for any argument. Code handling a generic SessionRequest must not set or read a name
    // on this type.
    throw new UnsupportedOperationException();
  }

  @Override
  public SessionNameDO getSessionName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setSessionHomeDir(String sessionHomeDir)
  {
    this.sessionHomeDir = sessionHomeDir;
  }

  public String getSessionHomeDir()
  {
    return sessionHomeDir;
  };
}
