/*
 * Holds one session's state: its name, command history, command window text, editor files, a
 * client properties string and window properties. It is Serializable with a fixed
 * serialVersionUID. Its equals, hashCode and toString cover all six fields, and arrays are
 * compared element by element. The load, new and last-used responses and the save request wrap it
 * and delegate their equality to it.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExcludeField;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Session data such as command history, editor files and window properties.
 * 
 */
@ExposeClass
public class SessionDataDO implements Serializable {
  private static final long serialVersionUID = 1L;

  private SessionNameDO sessionName;
  /**
   * Marked ExcludeField, yet still counted in equals, hashCode and toString below.
   */
  @ExcludeField
  private HistoryCommandDO[] commandHistory;
  @ExcludeField
  private String commandWindowText;
  /**
   * Arrays are stored and returned as given, not copied. A caller changing an element therefore
   * changes this object and its hash code.
   */
  private FileInfoDO[] editorFiles;
  private String clientProperties;

  private PropertyDO[] windowProperties;

  public HistoryCommandDO[] getCommandHistory() {
    return commandHistory;
  }

  public void setCommandHistory(HistoryCommandDO[] commandHistory) {
    this.commandHistory = commandHistory;
  }

  public String getCommandWindowText() {
    return commandWindowText;
  }

  public void setCommandWindowText(String commandWindowText) {
    this.commandWindowText = commandWindowText;
  }

  public FileInfoDO[] getEditorFiles() {
    return editorFiles;
  }

  public void setEditorFiles(FileInfoDO[] editorFiles) {
    this.editorFiles = editorFiles;
  }

  public PropertyDO[] getWindowProperties() {
    return windowProperties;
  }

  public void setWindowProperties(PropertyDO[] windowProperties) {
    this.windowProperties = windowProperties;
   }

  public SessionNameDO getSessionName() {
    return sessionName;
  }

  public void setSessionName(SessionNameDO sessionName) {
    this.sessionName = sessionName;
  }

  public String getClientProperties() {
    return clientProperties;
  }

  public void setClientProperties(String clientProperties)
  {
    this.clientProperties = clientProperties;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SessionDataDO that = (SessionDataDO) o;

    // Arrays.equals is true for two null arrays. Otherwise it needs the same length and pairwise
    // equal elements, so content comparison relies on the element types' own equals.
    if (!Arrays.equals(commandHistory, that.commandHistory)) return false;
    if (commandWindowText != null ? !commandWindowText.equals(that.commandWindowText) : that.commandWindowText != null)
      return false;
    if (!Arrays.equals(editorFiles, that.editorFiles)) return false;
    if (sessionName != null ? !sessionName.equals(that.sessionName) : that.sessionName != null) return false;
    if (!Arrays.equals(windowProperties, that.windowProperties)) return false;
    if (clientProperties != null ? !clientProperties.equals(that.clientProperties) : that.clientProperties != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the fields with multiplier 31 in the order sessionName, commandHistory,
    // commandWindowText, editorFiles, windowProperties, clientProperties. With only a name of hash
    // h set, the five later steps give h times 31^5, that is h * 28629151, wrapping on int
    // overflow. With every field null the result is 0.
    int result = sessionName != null ? sessionName.hashCode() : 0;
    result = 31 * result + (commandHistory != null ? Arrays.hashCode(commandHistory) : 0);
    result = 31 * result + (commandWindowText != null ? commandWindowText.hashCode() : 0);
    result = 31 * result + (editorFiles != null ? Arrays.hashCode(editorFiles) : 0);
    result = 31 * result + (windowProperties != null ? Arrays.hashCode(windowProperties) : 0);
    result = 31 * result + (clientProperties != null ? clientProperties.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("SessionDataDO");
    sb.append("{sessionName=").append(sessionName);
    // Arrays.asList makes the array print its elements instead of its type and hash code; a null
    // array prints "null".
    sb.append(", commandHistory=").append(commandHistory == null ? "null" : java.util.Arrays.asList(commandHistory).toString());
    sb.append(", commandWindowText='").append(commandWindowText).append('\'');
    sb.append(", editorFiles=").append(editorFiles == null ? "null" : java.util.Arrays.asList(editorFiles).toString());
    sb.append(", windowProperties=").append(windowProperties == null ? "null" : java.util.Arrays.asList(windowProperties).toString());
    sb.append(", clientProperties=").append(clientProperties).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
