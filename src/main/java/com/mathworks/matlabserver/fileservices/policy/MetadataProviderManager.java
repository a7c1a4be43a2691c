/*
 * Attaches share attributes to file infos. The three-argument addMetadata does the work on one
 * FileInfoDO and returns that same object. The array overload passes each element to the
 * two-argument overload and returns the same array, so every result is a change made in place.
 */
package com.mathworks.matlabserver.fileservices.policy;

import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.filesharing.ShareAttributesDO;

/**
 * Adds to a file's info the metadata that the file store does not keep with the file itself: its
 * share attributes. A refresh with the store's sharing flag replaces what the file has; without
 * the flag, a file that has none counts as not shared and one that has them keeps them.
 */
public class MetadataProviderManager
{
    public FileInfoDO addMetadata(FileInfoDO fileInfo, boolean forceRefresh)
    {
        return addMetadata(fileInfo, false, false);
    }

    // isShared: the store marks the file as a share that another user made
    public FileInfoDO addMetadata(FileInfoDO fileInfo, boolean isShared, boolean forceRefresh)
    {
        // A null fileInfo is returned as is; when attributes are set they are a fresh
        // ShareAttributesDO with only consumed filled from isShared, so nothing of the previous
        // attributes is carried over.
        if (fileInfo != null && (forceRefresh || fileInfo.getShareAttributes() == null))
        {
            ShareAttributesDO shareAttributes = new ShareAttributesDO();
            shareAttributes.setConsumed(isShared);
            fileInfo.setShareAttributes(shareAttributes);
        }
        return fileInfo;
    }

    public FileInfoDO[] addMetadata(FileInfoDO[] fileInfoArray, boolean forceRefresh)
    {
        if (fileInfoArray != null)
        {
            // Null elements are handed on and left alone by the null check in the three-argument
            // method.
            for (FileInfoDO fileInfo : fileInfoArray)
            {
                addMetadata(fileInfo, forceRefresh);
            }
        }
        return fileInfoArray;
    }
}
