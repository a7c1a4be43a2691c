/*
 * Describes one file or folder by its location and name. It also keeps a separator, a content
 * type, folder and deleted flags, a size, created and modified times, and optional version,
 * permission, lock and sharing data. The path constructors split a full path into location and
 * name at the last separator. Only location, name and version take part in equals and hashCode, so
 * instances that differ in every other field are equal.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.filesharing.ShareAttributesDO;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about a file or folder: the folder it is in (location, which ends with the
 * separator) and its name, with its size, times and version.
 */
@ExposeClass
public class FileInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The separator used by the no-argument, two-string and single-path constructors.
     */
    private static final String SEPARATOR = "/";

    private String location;
    private String name;
    /**
     * Has no setter, so only the three-argument constructor can change it from the default.
     */
    private String separator = SEPARATOR;
    private String type;
    private boolean directory;
    private boolean deleted;
    private long size;
    private Date created;
    private Date modified;
    private FileVersionAttributesDO version;
    private FilePermissionsDO filePermissions;
    private FileLockDO fileLock;
    private ShareAttributesDO shareAttributes;

    public FileInfoDO() {
    }

    /**
     * Splits a full path after its last separator: "/a/b.m" gives location "/a/" and name "b.m", a
     * path that ends with the separator gives that path as location and an empty name.
     */
    public FileInfoDO(String path) {
        this(path, SEPARATOR, 0);
    }

    public FileInfoDO(String location, String name) {
        // The separator stays at the default. Location and name are stored exactly as given, and
        // nothing checks that location ends with the separator.
        this.location = location;
        this.name = name;
    }

    /**
     * Splits a full path after the last occurrence of the given separator, as FileInfoDO(String)
     * does, and sets the size.
     */
    public FileInfoDO(String path, String separator, long size) {
        // A null path or separator throws NullPointerException here. When the separator is absent,
        // index is -1, so for b.m split on / the location becomes the empty string and the name is
        // the whole path.
        int index = path.lastIndexOf(separator);
        // Adding separator.length() keeps the whole separator in location. For x::y split on ::,
        // index is 1, location is x:: and name is y.
        this.location = path.substring(0, index + separator.length());
        this.name = path.substring(index + separator.length());
        this.separator = separator;
        // Only this constructor sets size. The others leave it at 0 until setSize is called.
        this.size = size;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeparator() {
        return separator;
    }

    /**
     * The type of the content a client asks for, such as "base64".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public FileVersionAttributesDO getVersion() {
        return version;
    }

    public void setVersion(FileVersionAttributesDO version) {
        this.version = version;
    }

    public FilePermissionsDO getFilePermissions() {
        return filePermissions;
    }

    public void setFilePermissions(FilePermissionsDO filePermissions) {
        this.filePermissions = filePermissions;
    }

    public FileLockDO getFileLock() {
        return fileLock;
    }

    public void setFileLock(FileLockDO fileLock) {
        this.fileLock = fileLock;
    }

    public ShareAttributesDO getShareAttributes() {
        return shareAttributes;
    }

    public void setShareAttributes(ShareAttributesDO shareAttributes) {
        this.shareAttributes = shareAttributes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileInfoDO that = (FileInfoDO) o;

        // Size, dates, flags, type, permissions, lock and sharing are left out, so they can change
        // without altering the hash of an instance held in a HashSet or used as a map key.
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the created time, separator, type, permissions, lock and sharing. Dates print
        // through Date.toString.
        return "FileInfoDO{location='" + location + "', name='" + name + "', directory=" + directory
                + ", size=" + size + ", modified=" + modified + ", version=" + version + '}';
    }
}
