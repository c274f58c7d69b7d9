/*
 * Deletes a file, or a whole directory tree, at the requested path resolved for writing, and
 * acknowledges with ok() only when every entry was removed. A missing path or any failed deletion
 * throws CyrarixException back to the caller.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.RequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.filesystem.request.DeleteItemRequest;
import com.cyrarix.sdk.storage.StorageLocator;

import java.io.File;

public class FileDeleteHandler implements RequestHandler {
    public final StorageLocator fileManager;

    public FileDeleteHandler(StorageLocator fileManager) {
        this.fileManager = fileManager;
    }

    public void deleteFile(int requestId, DeleteItemRequest request, RequestResponder responder) throws CyrarixException {
        File file = fileManager.fileForWrite(request.path);
        FileValidator.ensureExists(file);

        boolean deleted = deleteRecursively(file);

        if (deleted) {
            responder.ok();
        } else {
            throw new CyrarixException("File deleting was failed");
        }
    }

    /**
     * Depth-first delete: children go before their directory because File.delete() only removes
     * empty directories. The &= form still visits every child after an earlier failure, and the
     * parent is kept if any child failed.
     */
    public final boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles() returns null when the directory cannot be read; deletion is still
            // attempted and its result decides.
            if (children == null || children.length == 0) {
                return file.delete();
            } else {
                boolean allChildrenDeleted = true;
                for (File child : children) {
                    allChildrenDeleted &= deleteRecursively(child);
                }
                if (allChildrenDeleted) {
                    return file.delete();
                }
                return false;
            }
        } else {
            return file.delete();
        }
    }

    @Override
    public void handle(int requestId, Object request, RequestResponder responder) throws CyrarixException {
        deleteFile(requestId, (DeleteItemRequest) request, responder);
    }
}
