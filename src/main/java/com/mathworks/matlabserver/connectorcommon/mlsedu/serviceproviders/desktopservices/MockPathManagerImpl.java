/*
 * Implements PathManager without touching any path: adding and moving folders have no effect, and
 * getPathStatus returns one default-constructed PathStatusDO per input file.
 */
package com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.desktopservices;

import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.path.PathManager;
import com.mathworks.matlabserver.internalservices.path.PathStatusDO;

public class MockPathManagerImpl implements PathManager {

    @Override
    public void addFolderToPath(String folder) {
    }

    @Override
    public void moveFolderOnPath(String folder1, String folder2) {
    }

    @Override
    public PathStatusDO[] getPathStatus(FileInfoDO[] files) {
        // The result has the same length as the input, so an empty array yields an empty array; a
        // null array throws NullPointerException when its length is read.
        PathStatusDO[] result = new PathStatusDO[files.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new PathStatusDO();
        }
        
        return result;
    }
    
}
