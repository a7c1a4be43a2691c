/*
 * Wraps a FileService so that each file operation is bracketed by a FINER-level entering and
 * exiting record on one shared logger. Each record carries the wrapped service's runtime class
 * name and a tag built from the operation name, the token's user name and the file paths. The
 * one-argument constructor stores the service, which captures its class name, then sets every
 * root-logger handler to FINEST with a one-line formatter, which changes output for all loggers
 * that share those handlers. Each override delegates to the superclass implementation between its
 * two log calls, and if that call throws, no exiting record is written.
 */
package com.mathworks.matlabserver.fileservices.decorator;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Simple implementation of an Logging Interceptor.
 *
 *
 */
public class FileServiceLoggingDecorator extends FileServiceAbstractDecorator {

    /**
     * Static, so every instance shares it, and the FINEST level set by any one constructor applies
     * to all of them.
     */
    private static final Logger logger = Logger.getLogger(FileServiceLoggingDecorator.class.getName());
    /**
     * Assigned only in setDecoratedFileService, so with the no-argument constructor it stays null
     * until a service is set, and records then show a null source class.
     */
    private String decoratedClassName;

    /**
     * Neither sets a service nor runs configureLogging, so root handlers keep their own levels and
     * formatters and FINER records may be filtered out.
     */
    public FileServiceLoggingDecorator() {
    }

    public FileServiceLoggingDecorator(FileService fileService) {
        // The service is set first so its class name is captured; configureLogging runs again on
        // every instance built this way, replacing each root handler's formatter with a fresh one.
        this.setDecoratedFileService(fileService);
        this.configureLogging();
    }

    private void configureLogging() {
        logger.info("Reconfiguring logging");
        // The empty name selects the root logger, so only handlers attached there are changed, and
        // handlers on other loggers keep their settings.
        Handler[] handlers = Logger.getLogger( "" ).getHandlers();
        for (Handler handler : handlers) {
            handler.setLevel(Level.FINEST);
            handler.setFormatter(new CustomFormatter());
        }
        // entering and exiting log at FINER, so both this level and the handler levels must be
        // lowered or the records are dropped.
        logger.setLevel(Level.FINEST);

    }

    @Override
    public void setDecoratedFileService(FileService decoratedFileService){
        super.setDecoratedFileService(decoratedFileService);
        // The superclass setter runs first, then getClass() is read, so a null service throws
        // NullPointerException here.
        decoratedClassName = decoratedFileService.getClass().getName();
    }

    @Override
    public InputStream readContent (final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        // The built string is passed as the source method name, and the logger supplies the
        // message ENTRY. For example, user u1 reading location /w/ with name a.m gives the source
        // method "readContent:u1,/w/a.m".
        logger.entering(decoratedClassName, "readContent:" + userToken.getName() + "," + getString(fileInfo));
        InputStream retVal;
        // If this throws MLSException, the exiting call below never runs, so an ENTRY with no
        // matching RETURN marks a failed call. The returned stream has not been read when exiting
        // is logged.
        retVal = super.readContent(userToken, fileInfo);
        logger.exiting(decoratedClassName, "readContent:" + userToken.getName() + "," + getString(fileInfo) );
        return retVal;
    }

    @Override
    public void readIncremental(final UserTokenDO userToken, final FileInfoDO fileInfo, final ByteBuffer data,
                                final int size, final int offset) throws MLSException {
        // Size and offset are appended in parentheses, so size 4096 at offset 0 adds ",(4096,0)".
        // The buffer contents are never logged.
        logger.entering(decoratedClassName, "readIncremental:" + userToken.getName() + "," + getString(fileInfo) + ",(" + size + "," + offset + ")");
        super.readIncremental(userToken, fileInfo, data, size, offset);
        logger.exiting(decoratedClassName, "readIncremental:" + userToken.getName() + "," + getString(fileInfo) + ",(" + size + "," + offset + ")");
    }

    @Override
    public FileInfoDO readInfo(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.entering(decoratedClassName, "readInfo:" + userToken.getName() + "," + getString(fileInfo));
        FileInfoDO retVal = super.readInfo(userToken, fileInfo);
        logger.exiting(decoratedClassName, "readInfo:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public FileInfoDO updateInfo(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.entering(decoratedClassName, "updateInfo:" + userToken.getName() + "," + getString(fileInfo));
        FileInfoDO retVal = super.updateInfo(userToken, fileInfo);
        logger.exiting(decoratedClassName, "updateInfo:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public FileInfoDO updateContent(final UserTokenDO userToken, final FileInfoDO fileInfo, final InputStream contents) throws MLSException {
        // Only the target path is logged. The incoming content stream is passed through untouched.
        logger.entering(decoratedClassName, "updateContent:" + userToken.getName() + "," + getString(fileInfo));
        FileInfoDO retVal = super.updateContent(userToken, fileInfo, contents);
        logger.exiting(decoratedClassName, "updateContent:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public void updateIncremental(final UserTokenDO userToken, final FileInfoDO fileInfo, final ByteBuffer data,
                                  final int size, final int offset) throws MLSException {
        logger.entering(decoratedClassName, "updateIncremental:" + userToken.getName() + "," + getString(fileInfo) + ",(" + size + "," + offset + ")");
        super.updateIncremental(userToken, fileInfo, data, size, offset);
        logger.exiting(decoratedClassName, "updateIncremental:" + userToken.getName() + "," + getString(fileInfo) + ",(" + size + "," + offset + ")");
    }

    @Override
    public boolean exists(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.entering(decoratedClassName, "exists:" + userToken.getName() + "," + getString(fileInfo));
        final boolean retVal = super.exists(userToken, fileInfo);
        logger.exiting(decoratedClassName, "exists:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public FileDO open(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.entering(decoratedClassName, "open:" + userToken.getName() + "," + getString(fileInfo));
        final FileDO retVal = super.open(userToken, fileInfo);
        logger.exiting(decoratedClassName, "open:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public FileInfoDO close(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.entering(decoratedClassName, "close:" + userToken.getName() + "," + getString(fileInfo));
        final FileInfoDO retVal = super.close(userToken, fileInfo);
        logger.exiting(decoratedClassName, "close:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public FileInfoDO create(final UserTokenDO userToken, final FileDO file) throws MLSException {
        // Uses the FileDO overload, which logs the path of file.getFileInfo(), so a null FileDO or
        // a null inner info throws before the operation runs.
        logger.entering(decoratedClassName, "create:" + userToken.getName() + "," + getString(file));
        final FileInfoDO retVal = super.create(userToken, file);
        logger.exiting(decoratedClassName, "create:" + userToken.getName() + "," + getString(file));
        return retVal;
    }

    @Override
    public FileDO read(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.entering(decoratedClassName, "read:" + userToken.getName() + "," + getString(fileInfo));
        final FileDO retVal = super.read(userToken, fileInfo);
        logger.exiting(decoratedClassName, "read:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public FileInfoDO update(final UserTokenDO userToken, final FileDO file) throws MLSException {
        logger.entering(decoratedClassName, "update:" + userToken.getName() + "," + getString(file));
        final FileInfoDO retVal = super.update(userToken, file);
        logger.exiting(decoratedClassName, "update:" + userToken.getName() + "," + getString(file));
        return retVal;
    }

    @Override
    public FileInfoDO delete(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.entering(decoratedClassName, "delete:" + userToken.getName() + "," + getString(fileInfo));
        final FileInfoDO retVal = super.delete(userToken, fileInfo);
        logger.exiting(decoratedClassName, "delete:" + userToken.getName() + "," + getString(fileInfo));
        return retVal;
    }

    @Override
    public FileInfoDO[] delete(final UserTokenDO userToken, final FileInfoDO[] fileInfoArray) throws MLSException {
        // The "delete[]" tag distinguishes this array overload from the single-file delete in the
        // log, and the paths are comma-joined.
        logger.entering(decoratedClassName, "delete[]:" + userToken.getName() + "," + getString(fileInfoArray));
        final FileInfoDO[] retVal = super.delete(userToken, fileInfoArray);
        logger.exiting(decoratedClassName, "delete[]:" + userToken.getName() + "," + getString(fileInfoArray));
        return retVal;
    }

    @Override
    public FileInfoDO[] list(final UserTokenDO userToken, final FileInfoDO directory) throws MLSException {
        logger.entering(decoratedClassName, "list:" + userToken.getName() + "," + getString(directory));
        final FileInfoDO[] retVal = super.list(userToken, directory);
        logger.exiting(decoratedClassName, "list:" + userToken.getName() + "," + getString(directory));
        return retVal;
    }
    @Override
    public FileInfoDO rename(final UserTokenDO userToken, final FileInfoDO originalFileInfo, final FileInfoDO newFileInfo) throws MLSException {
        // Source and target paths are joined by "->", so the rename direction can be read from one
        // record.
        logger.entering(decoratedClassName, "rename:" + userToken.getName() + "," + getString(originalFileInfo) + "->" + getString(newFileInfo));
        final FileInfoDO retVal = super.rename(userToken, originalFileInfo, newFileInfo);
        logger.exiting(decoratedClassName, "rename:" + userToken.getName() + "," + getString(originalFileInfo) + "->" + getString(newFileInfo));
        return retVal;
    }
    @Override
    public FileInfoDO[] move(final UserTokenDO userToken, final FileInfoDO[] sourceFileInfoArray, final FileInfoDO destinationFileInfo) throws MLSException {
        // Only the source paths are logged. destinationFileInfo is passed on but appears in
        // neither record.
        logger.entering(decoratedClassName, "move[]:" + userToken.getName() + "," + getString(sourceFileInfoArray));
        final FileInfoDO[] retVal = super.move(userToken, sourceFileInfoArray, destinationFileInfo);
        logger.exiting(decoratedClassName, "move[]:" + userToken.getName() + "," + getString(sourceFileInfoArray));
        return retVal;
    }
    /**
     * Delegates to the FileInfoDO overload on the wrapped file info, so a create or update is
     * logged by its path alone.
     */
    private String getString(final FileDO file) {
        return getString(file.getFileInfo());
    }

    /**
     * Provide a string for logging from FileInfoDO object
     *
     * @param fileInfoArray array of file info objects to be included in the logged string
     * @return String provided for logging from FileInfoDO objects
     */
    private String getString(final FileInfoDO[] fileInfoArray) {
        StringBuilder sb = new StringBuilder();
        // An empty array yields an empty string, so the tag ends right after the user name and its
        // comma. Otherwise paths are joined by commas with no spaces, giving for example
        // "/w/a.m,/w/b.m".
        if (fileInfoArray.length > 0) {
            sb.append(getString(fileInfoArray[0]));
            for (int i = 1 ; i < fileInfoArray.length ; i++ ) {
                sb.append(",");
                sb.append(getString(fileInfoArray[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Provide a string for logging from FileInfoDO object
     *
     * @param fileInfo object to be included in the logged string
     * @return String provided for logging from FileInfoDO object
     */
    private String getString(final FileInfoDO fileInfo) {
        // Location and name are concatenated with no separator, so location "/w/" and name "a.m"
        // give "/w/a.m". Java string concatenation turns a null part into the text "null", while a
        // null fileInfo throws NullPointerException.
        return fileInfo.getLocation() + fileInfo.getName();
    }

    /**
     * Simple implementation of Formatter to format LogRecord messages.
     *
     *  The format is the following:
     *
     *  [<time = HH:mm:ss:SSS>]<debug-info>|<message>
     *
     *  where <debug-info> = <log-level>|T<thread-id>|<calling-method>:<calling-class>
     *
     */
    private class CustomFormatter extends Formatter {

        /**
         * Produces one line per record. For an entering call the line looks like
         * "[14:05:09:042]FINER|T1|readInfo:u1,/w/a.m:some.Service|ENTRY". Here the method slot
         * holds the operation tag passed to entering, the class slot holds decoratedClassName, and
         * formatMessage supplies ENTRY or RETURN. %1$tL is the three-digit millisecond part of the
         * record time. The line ends in a literal newline rather than the platform line separator.
         */
        @Override
        public String format(final LogRecord logRecord) {

            // [HH:mm:ss:SSS]FINER|T<threadID>|<calling-method>:<calling-class>|<message>
            return String.format("[%1$tH:%1$tM:%1$tS:%1$tL]%2$s|T%3$d|%4$s:%5$s|%6$s\n",
                    new Date(logRecord.getMillis()),
                    logRecord.getLevel().getName(),
                    logRecord.getThreadID(),
                    logRecord.getSourceMethodName(),
                    logRecord.getSourceClassName(),
                    formatMessage(logRecord));


        }

    }

}
