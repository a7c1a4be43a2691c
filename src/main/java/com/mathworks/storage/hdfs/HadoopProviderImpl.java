/*
 * Implements the storage Provider operations on top of a Hadoop FileSystem. Each method turns the
 * URI into a string and asks a FilesystemCache, built from the scheme, for a task runner keyed by
 * that string. It then runs an anonymous FilesystemTask that receives a FileSystem and builds a
 * Path from the same string. Subclasses decide how opened streams become channels through the two
 * abstract factory methods. Any exception that reaches a method's catch, including a
 * ProviderException thrown inside a task, is replaced by ResourceNotFound for the URI, or for the
 * source URI in moves.
 */
package com.mathworks.storage.hdfs;

import com.mathworks.storage.provider.FileAttributes;
import com.mathworks.storage.provider.FileMetadata;
import com.mathworks.storage.provider.FolderAttributes;
import com.mathworks.storage.provider.FolderListEntry;
import com.mathworks.storage.provider.FolderMetadata;
import com.mathworks.storage.provider.Provider;
import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.ProviderErrorCode;
import com.mathworks.storage.provider.ProviderException;
import com.mathworks.storage.provider.StorageURI;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsAction;

public abstract class HadoopProviderImpl implements Provider{

    /**
     * Set once in the constructor; every operation gets its task runner from here.
     */
    private FilesystemCache fs_cache_;

    public HadoopProviderImpl(String scheme) throws Exception{
      fs_cache_ = new FilesystemCache(scheme);
    }
    /**
     * Called from inside the tasks of getReadOnlyChannel(StorageURI) and getChannel, after the
     * stream and its status have been obtained.
     */
    public abstract ProviderChannel getReadOnlyChannel(FSDataInputStream inputstream, FileStatus metadata, StorageURI uri)throws Exception;
    public abstract ProviderChannel getWritableChannel(FSDataOutputStream outputstream, FileStatus metadata, StorageURI uri)throws Exception;

    /**
     * True only when the path exists and is a regular file, so a directory at the path gives
     * false.
     */
    public boolean fileExists(StorageURI uri) throws ProviderException{
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        return tr.runTask(new FilesystemCache.FilesystemTask<Boolean>() {
          @Override public Boolean run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            return fs.exists(filepath) && fs.isFile(filepath);
          }
        });
      } catch(Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    public boolean folderExists(StorageURI uri) throws ProviderException{
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        return tr.runTask(new FilesystemCache.FilesystemTask<Boolean>() {
          @Override public Boolean run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            return fs.exists(filepath) && fs.isDirectory(filepath);
          }
        });
      }catch(Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    /**
     * The boolean result of createNewFile is ignored, so a file that already exists does not raise
     * an error.
     */
    public void createFile(StorageURI uri) throws ProviderException {
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        tr.runTask(new FilesystemCache.FilesystemTask<Object>() {
          @Override public Object run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            fs.createNewFile(filepath);
            return null;
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    /**
     * mkdirs also creates missing parent directories, and its boolean result is ignored.
     */
    public void createFolder(StorageURI uri) throws ProviderException{
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        tr.runTask(new FilesystemCache.FilesystemTask<Object>() {
          @Override public Object run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            fs.mkdirs(filepath);
            return null;
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    /**
     * The result of delete is ignored, so removing a missing file returns normally rather than
     * throwing.
     */
    public void removeFile(StorageURI uri) throws ProviderException {
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        tr.runTask(new FilesystemCache.FilesystemTask<Object>() {
          @Override public Object run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            fs.delete(filepath);
            return null;
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }


    public void removeFolder(StorageURI uri) throws ProviderException {
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        tr.runTask(new FilesystemCache.FilesystemTask<Object>() {
          @Override public Object run(FileSystem fs) throws Exception {
            Path folderpath = new Path(new java.net.URI(stringIRI));
            // The recursive flag true removes the folder together with everything under it.
            fs.delete(folderpath, true);
            return null;
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    public FileAttributes getFileAttributes(StorageURI uri) throws ProviderException {
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        return tr.runTask(new FilesystemCache.FilesystemTask<FileAttributes>() {
          @Override public FileAttributes run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            // Checking isFile first makes a folder or a missing path fail with ResourceNotFound
            // before any status is read.
            if (!fs.isFile(filepath)) {
              throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
            }
            FileStatus fstats = fs.getFileStatus(filepath);
            FsAction userAction = fstats.getPermission().getUserAction();
            // Writability comes from the owner's permission bits alone, not from the identity of
            // the caller.
            boolean isWritable = userAction.implies(FsAction.WRITE);
            return new FileMetadata(filepath.toString(), fstats.getLen(), fstats.getModificationTime(), isWritable);
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    public FolderAttributes getFolderAttributes(StorageURI uri) throws ProviderException {
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        return tr.runTask(new FilesystemCache.FilesystemTask<FolderAttributes>() {
          @Override public FolderAttributes run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            if (!fs.isDirectory(filepath)) {
              throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
            }
            FileStatus fstats = fs.getFileStatus(filepath);
            FsAction userAction = fstats.getPermission().getUserAction();
            boolean isWritable = userAction.implies(FsAction.WRITE);
            // The name passed here is the full path string, whereas listFolder passes only the
            // last path component.
            return new FolderMetadata(filepath.toString(),new java.util.Date(fstats.getModificationTime()), isWritable);
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    public ProviderChannel getReadOnlyChannel(StorageURI uri) throws ProviderException {
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        return tr.runTask(new FilesystemCache.FilesystemTask<ProviderChannel>() {
          @Override public ProviderChannel run(FileSystem fs) throws Exception {
            Path filepath = new Path(new java.net.URI(stringIRI));
            // The stream is opened before the status is read, and that status fixes the size the
            // channel will report.
            FSDataInputStream fis = fs.open(filepath);
            FileStatus stats = fs.getFileStatus(filepath);
            return getReadOnlyChannel(fis, stats, uri);
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }

    public ProviderChannel getChannel(StorageURI uri, boolean create, boolean truncate, boolean append) throws ProviderException{
        try {
          final String stringIRI = uri.toString();
          FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
          return tr.runTask(new FilesystemCache.FilesystemTask<ProviderChannel>() {
            @Override public ProviderChannel run(FileSystem fs) throws Exception {
              Path filepath = new Path(new java.net.URI(stringIRI));
              // With create false the path must already exist. An existing file opened with append
              // (and without truncate) is appended to; otherwise fs.create with overwrite true
              // replaces any existing content.
              if(!create && !fs.exists(filepath)) {
                throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
              }
              FSDataOutputStream fos;
              // Traces: an existing file opened with append true and truncate false is appended
              // to; the same file with truncate true goes to create and is emptied; a missing file
              // with create true is created, even when append is set.
              if (append && !truncate && fs.exists(filepath)) {
                fos = fs.append(filepath);
              } else {
                fos = fs.create(filepath, true);
              }
              // The status is read after opening, so appending to a 100-byte file yields a channel
              // whose size() stays 100.
              FileStatus stats = fs.getFileStatus(filepath);
              return getWritableChannel(fos, stats, uri);
            }
          });
        } catch (Exception e) {
          throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
        }
    }

    public void moveFile(StorageURI srcUri, StorageURI dstUri, boolean overwrite) throws ProviderException {
      try {
        // The runner and FileSystem are chosen from the source URI alone, and the same FileSystem
        // handles the destination path.
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(srcUri.toString());
        tr.runTask(new FilesystemCache.FilesystemTask<Object>() {
          @Override public Object run(FileSystem fs) throws Exception {
            Path srcfilepath = new Path(new java.net.URI(srcUri.toString()));
            Path dstfilepath = new Path(new java.net.URI(dstUri.toString()));
            // The destination is deleted only when overwrite is set, the source exists and the
            // destination is a regular file; a destination folder is left in place for rename to
            // deal with.
            if (overwrite && fs.exists(srcfilepath) && fs.isFile(dstfilepath)) {
              fs.delete(dstfilepath, false);
            }
            // A false result from rename is turned into an exception, which the outer catch then
            // replaces with ResourceNotFound for the source.
            if (!fs.rename(srcfilepath, dstfilepath)) {
              throw new ProviderException(ProviderErrorCode.ResourceNotFound, srcUri);
            }
            return null;
          }
        });
      } catch (Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, srcUri);
      }
    }

    /**
     * Folders go through the same code as files, so the overwrite delete never removes an existing
     * destination folder.
     */
    public void moveFolder(StorageURI srcUri, StorageURI dstUri,boolean overwrite) throws ProviderException{
      moveFile(srcUri, dstUri, overwrite);
    }
    /**
     * The two-argument forms always pass overwrite as false.
     */
    public void moveFile(StorageURI srcUri, StorageURI dstUri) throws ProviderException{
      moveFile(srcUri, dstUri,false);
    }
    public void moveFolder(StorageURI srcUri, StorageURI dstUri)throws ProviderException{
      moveFile(srcUri, dstUri);
    }

    public FolderListEntry[] listFolder(StorageURI uri) throws ProviderException {
      try {
        final String stringIRI = uri.toString();
        FilesystemCache.FilesystemTaskRunner tr = fs_cache_.getTaskRunnerForIRI(stringIRI);
        return tr.runTask(new FilesystemCache.FilesystemTask<FolderListEntry []>() {
          @Override public FolderListEntry [] run(FileSystem fs) throws Exception {
            Path folderpath = new Path(new java.net.URI(stringIRI));
            // The entries array matches listStatus in length and order.
            FileStatus[] lFiles = fs.listStatus(folderpath);
            FolderListEntry [] entries = new FolderListEntry[lFiles.length];
            for (int i=0; i<lFiles.length; i++){
              // getName keeps only the last path component, so entries carry names relative to the
              // listed folder.
              String name = lFiles[i].getPath().getName();
              FsAction userAction = lFiles[i].getPermission().getUserAction();
              boolean isWritable = userAction.implies(FsAction.WRITE);
              if (lFiles[i].isDir()){
                entries[i] = new FolderMetadata(name, new java.util.Date(lFiles[i].getModificationTime()), isWritable);
              } else {
                entries[i] = new FileMetadata(name, lFiles[i].getLen(), new java.util.Date(lFiles[i].getModificationTime()), isWritable);
              }
            }
            return entries;
          }
        });
      } catch(Exception e) {
        throw new ProviderException(ProviderErrorCode.ResourceNotFound, uri);
      }
    }


}
