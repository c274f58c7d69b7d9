/*
 * Renames an existing file or folder in place. The new name is joined to the old parent directory
 * and applied with File.renameTo, and success is acknowledged with ok(). Because the new name must
 * be a single path element, a rename cannot move the item into another directory; a rejected name
 * raises InvalidPathException and a failed rename raises CyrarixException.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.RequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.exceptions.InvalidPathException;
import com.cyrarix.sdk.filesystem.request.RenameItemRequest;
import com.cyrarix.sdk.storage.StorageLocator;

import java.io.File;

public class FileRenameHandler implements RequestHandler {
    public final StorageLocator fileManager;

    public FileRenameHandler(StorageLocator fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public void handle(int requestId, Object request, RequestResponder responder) throws CyrarixException {
        renameFile(requestId, (RenameItemRequest) request, responder);
    }

    public void renameFile(int requestId, RenameItemRequest request, RequestResponder responder) throws CyrarixException {
        File file = fileManager.fileForWrite(request.path);

        FileValidator.ensureExists(file);

        if (!isPlainName(request.name)) {
            throw new InvalidPathException(request.name);
        }

        File newFile = new File(file.getParent(), request.name);
        boolean success = file.renameTo(newFile);

        if (success) {
            responder.ok();
        } else {
            throw new CyrarixException("File renaming was failed");
        }
    }

    /**
     * A name passes only if it is non-null, is not "." or "..", and File.getName() returns it
     * unchanged, which fails for anything with a separator: "a/b" gives "b".
     */
    private static boolean isPlainName(String name) {
        return name != null
                && !".".equals(name)
                && !"..".equals(name)
                && new File(name).getName().equals(name);
    }
}
