package com.mathworks.matlabserver.internalservices.file;

/**
 * Decorator interface extending {@link IncrementalFileService}
 * to allow setting of the decorated {@link FileService} instance.
 * It is up to the implementation class, to ensure calling of decorated class wherever applicable.
 *
 */
public interface FileServiceDecorator extends IncrementalFileService
{

    /**
     * Implementations forward calls to this instance wherever they do not handle them themselves.
     */
    public void setDecoratedFileService(FileService fileService);
}
