/*
 * Answers a get-size request. handle casts the request to GetSizeRequest. getSize resolves its
 * path through the StorageLocator, checks that the file exists and responds with an ItemSize
 * holding the calculator's result.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.filesystem.request.GetSizeRequest;
import com.cyrarix.sdk.filesystem.info.FileSizeCalculator;
import com.cyrarix.sdk.filesystem.response.ItemSize;
import com.cyrarix.sdk.storage.StorageLocator;

import java.io.File;

public class FileSizeHandler implements AnsRequestHandler {
    public final StorageLocator fileManager;
    public final FileSizeCalculator sizeCalculator;

    public FileSizeHandler(StorageLocator fileManager, FileSizeCalculator sizeCalculator) {
        this.fileManager = fileManager;
        this.sizeCalculator = sizeCalculator;
    }

    @Override
    public void handle(int requestId, Object request, AnsRequestResponder responder) throws CyrarixException {
        // The cast throws ClassCastException when any other request type reaches this handler.
        getSize(requestId, (GetSizeRequest) request, responder);
    }

    /**
     * Answers with the size only, as computed by FileSizeCalculator; no content is sent. A missing
     * path is an error.
     */
    public void getSize(int requestId, GetSizeRequest request, AnsRequestResponder responder) throws CyrarixException {
        File file = fileManager.fileForRead(request.path);

        // The existence check runs before sizing, so a missing path never reaches the calculator.
        FileValidator.ensureExists(file);

        long size = sizeCalculator.size(file);
        // respond is reached only when no step above threw, so a failed lookup sends no size.
        responder.respond(new ItemSize(size));
    }
}
