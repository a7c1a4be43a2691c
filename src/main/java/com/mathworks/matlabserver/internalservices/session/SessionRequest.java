package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.message.MLSMessage;

/**
 * Common interface for session service requests that can contain a session name.
 * 
 */
public interface SessionRequest extends MLSMessage {
  /**
   * Sets a session name.
   *
   */
  public void setSessionName(SessionNameDO sessionName);

  /**
   * Returns a session name.
   *
   * @return sessionName
   */
  public SessionNameDO getSessionName();

  /**
   * Sets a session home dir.
   *
   */
  public void setSessionHomeDir(String sessionHomeDir);

  /**
   * Returns a session home dir.
   *
   */
  public String getSessionHomeDir();
}
