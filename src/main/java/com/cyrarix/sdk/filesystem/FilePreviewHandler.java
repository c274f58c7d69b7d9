package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.filesystem.request.GetSizeRequest;
import com.cyrarix.sdk.filesystem.info.FileSizeCalculator;
import com.cyrarix.sdk.filesystem.response.ItemSize;
import com.cyrarix.sdk.storage.StorageLocator;

import java.io.File;

public class FilePreviewHandler implements AnsRequestHandler {
    public final StorageLocator fileManager;
    public final FileSizeCalculator previewer;

    public FilePreviewHandler(StorageLocator fileManager, FileSizeCalculator previewer) {
        this.fileManager = fileManager;
        this.previewer = previewer;
    }

    @Override
    public void handle(int requestId, Object request, AnsRequestResponder responder) throws CyrarixException {
        handlePreview(requestId, (GetSizeRequest) request, responder);
    }

    /**
     * Answers with the size only, as computed by FileSizeCalculator; no content is sent. A missing
     * path is an error.
     */
    public void handlePreview(int requestId, GetSizeRequest request, AnsRequestResponder responder) throws CyrarixException {
        File file = fileManager.fileForRead(request.path);

        FileValidator.ensureExists(file);

        long size = previewer.size(file);
        responder.respond(new ItemSize(size));
    }
}
