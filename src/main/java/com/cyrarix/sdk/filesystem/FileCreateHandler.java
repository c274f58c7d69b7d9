/*
 * Handles an upload request by creating a new file at the requested path, writing the sent bytes
 * into it, and answering with the new file's description from FileInfoProvider. The path is
 * resolved through StorageLocator for writing, the target must not exist yet, and content must be
 * present. Failures before the write throw CyrarixException, while I/O errors from creating or
 * writing are reported through the responder.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.filesystem.request.UploadItemRequest;
import com.cyrarix.sdk.filesystem.info.FileInfo;
import com.cyrarix.sdk.filesystem.info.FileInfoProvider;
import com.cyrarix.sdk.storage.StorageLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCreateHandler implements AnsRequestHandler {
    public final StorageLocator fileManager;
    public final FileInfoProvider fileInfoProvider;

    public FileCreateHandler(StorageLocator fileManager, FileInfoProvider fileInfoProvider) {
        this.fileManager = fileManager;
        this.fileInfoProvider = fileInfoProvider;
    }

    @Override
    public void handle(int requestId, Object request, AnsRequestResponder responder) throws CyrarixException {
        // The request must be an UploadItemRequest; any other type fails this cast with
        // ClassCastException.
        createFile(requestId, (UploadItemRequest) request, responder);
    }

    public void createFile(int requestId, UploadItemRequest request, AnsRequestResponder responder) throws CyrarixException {
        File file = fileManager.fileForWrite(request.path);

        FileValidator.ensureNotExists(file);
        // Checked after the existence test, so an existing path is reported even when content is
        // also missing; an empty array passes and yields an empty file.
        if (request.content == null) {
            throw new CyrarixException("No content to upload");
        }

        try {
            if (file.createNewFile()) {
                writeBytes(file, request.content);
                FileInfo newFileInfo = fileInfoProvider.describe(file);
                responder.respond(newFileInfo.toModel());
            } else {
                throw new CyrarixException("An error occurred during file creation");
            }
        } catch (IOException e) {
            responder.error(e);
        }
    }

    public final void writeBytes(File file, byte[] content) throws IOException {
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(content);
        }
    }
}
