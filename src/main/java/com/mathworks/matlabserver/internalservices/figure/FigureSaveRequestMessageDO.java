/*
 * A compute request to save one figure, identified by figureID, to the file described by a
 * FileInfoDO. The class annotations mark it as exposed and as depending on the interpreter and
 * path. Equality, hashing and toString use only the two fields declared here.
 */
package com.mathworks.matlabserver.internalservices.figure;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

@ExposeClass
@Dependencies({DependencyTypes.INTERPRETER, DependencyTypes.PATH})
public class FigureSaveRequestMessageDO extends AbstractComputeRequestMessageDO {
  private static final long serialVersionUID = 1L;
  public static final String NAME = "FigureSaveRequestMessage";

  private String figureID;
  private FileInfoDO fileInfoDO;

  public String getFigureID() {
    return figureID;
  }
  public void setFigureID(String figureID) {
    this.figureID = figureID;
  }
  
  public FileInfoDO getFileInfoDO() {
    return fileInfoDO;
  }
  public void setFileInfoDO(FileInfoDO fileInfoDO) {
    this.fileInfoDO = fileInfoDO;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses instanceof, so subclasses can compare equal, unlike the exact class check in
    // FigureResponseMessageDO; fields held by the base request class are not compared.
    if (!(o instanceof FigureSaveRequestMessageDO)) return false;
    FigureSaveRequestMessageDO that = (FigureSaveRequestMessageDO) o;
    if (figureID != null ? !figureID.equals(that.figureID) : that.figureID != null)
      return false;
    if (fileInfoDO != null ? !fileInfoDO.equals(that.fileInfoDO) : that.fileInfoDO != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // With both fields null the hash is 0; otherwise it is 31 times the figureID hash plus the
    // file info hash.
    int result = figureID != null ? figureID.hashCode() : 0;
    result = 31 * result + (fileInfoDO != null ? fileInfoDO.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FigureSaveRequestMessageDO{" +
        "figureID='" + figureID + '\'' +
        ", fileInfoDO=" + fileInfoDO +
        '}';
  }
}
