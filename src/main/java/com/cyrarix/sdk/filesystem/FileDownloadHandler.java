/*
 * Serves a download request by reading the whole file at the requested path, resolved for reading,
 * into memory and responding with a FileContent that wraps the bytes. Directories and files over
 * the size cap are rejected with CyrarixException before any read happens; I/O errors during the
 * read go to responder.error.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.filesystem.request.DownloadItemRequest;
import com.cyrarix.sdk.filesystem.response.FileContent;
import com.cyrarix.sdk.storage.StorageLocator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileDownloadHandler implements AnsRequestHandler {
    public final StorageLocator fileManager;

    public FileDownloadHandler(StorageLocator fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public void handle(int requestId, Object request, AnsRequestResponder responder) throws CyrarixException {
        downloadFile(requestId, (DownloadItemRequest) request, responder);
    }

    public void downloadFile(int requestId, DownloadItemRequest request, AnsRequestResponder responder) throws CyrarixException {
        File file = fileManager.fileForRead(request.path);

        FileValidator.ensureExists(file);
        // Must run before readBytes: the cap of 41943040 bytes keeps the length within int range
        // for the buffer cast below.
        FileValidator.ensureDownloadable(file);

        try {
            byte[] content = readBytes(file);
            responder.respond(new FileContent(content));
        } catch (IOException e) {
            responder.error(e);
        }
    }

    public final byte[] readBytes(File file) throws IOException {
        // The buffer is sized from file.length() up front; readFully throws EOFException if the
        // file holds fewer bytes when read.
        byte[] content = new byte[(int) file.length()];

        try (DataInputStream inputStream = new DataInputStream(new FileInputStream(file))) {
            inputStream.readFully(content);
        }

        return content;
    }
}
