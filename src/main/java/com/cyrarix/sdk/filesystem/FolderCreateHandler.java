/*
 * Creates a single directory at the requested path, resolved for writing, and responds with the
 * new folder's description. The path must not exist yet, and mkdir() creates only the last
 * element, so a missing parent ends in CyrarixException.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.filesystem.request.MakeDirectoryRequest;
import com.cyrarix.sdk.filesystem.info.FileInfo;
import com.cyrarix.sdk.filesystem.info.FileInfoProvider;
import com.cyrarix.sdk.storage.StorageLocator;

import java.io.File;

public class FolderCreateHandler implements AnsRequestHandler {
    public final StorageLocator fileManager;
    public final FileInfoProvider fileInfoProvider;

    public FolderCreateHandler(StorageLocator fileManager, FileInfoProvider fileInfoProvider) {
        this.fileManager = fileManager;
        this.fileInfoProvider = fileInfoProvider;
    }

    @Override
    public void handle(int requestId, Object request, AnsRequestResponder responder) throws CyrarixException {
        createFolder(requestId, (MakeDirectoryRequest) request, responder);
    }

    public void createFolder(int requestId, MakeDirectoryRequest request, AnsRequestResponder responder) throws CyrarixException {
        File newFile = fileManager.fileForWrite(request.path);

        FileValidator.ensureNotExists(newFile);

        // mkdir() returns false rather than throwing, which covers a missing parent, a lack of
        // permission, or something appearing at the path after the existence check.
        if (newFile.mkdir()) {
            FileInfo newFolderInfo = fileInfoProvider.describe(newFile);
            responder.respond(newFolderInfo.toModel());
        } else {
            throw new CyrarixException("Making directory is failed");
        }
    }
}
