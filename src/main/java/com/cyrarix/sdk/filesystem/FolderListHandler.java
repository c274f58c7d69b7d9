/*
 * Answers a folder listing request with an ItemList of file descriptions. The path "/" is virtual:
 * it lists the storage locations from StorageLocator as top-level entries. Any other path is
 * resolved for reading and its entries come from FileInfoProvider.list. Both branches convert the
 * internal FileInfo objects to the public model type through toResponse.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.filesystem.response.ItemList;
import com.cyrarix.sdk.filesystem.request.ListItemsRequest;
import com.cyrarix.sdk.filesystem.info.FileInfo;
import com.cyrarix.sdk.filesystem.info.FileInfoProvider;
import com.cyrarix.sdk.storage.StorageLocation;
import com.cyrarix.sdk.storage.StorageLocator;
import com.cyrarix.sdk.collections.CollectionMapper;

import java.io.File;
import java.util.List;

public class FolderListHandler implements AnsRequestHandler {

    public final StorageLocator fileManager;
    public final FileInfoProvider fileInfoProvider;

    public FolderListHandler(StorageLocator fileManager, FileInfoProvider fileInfoProvider) {
        this.fileManager = fileManager;
        this.fileInfoProvider = fileInfoProvider;
    }

    @Override
    public void handle(int requestId, Object request, AnsRequestResponder responder) throws CyrarixException {
        listFolder(requestId, (ListItemsRequest) request, responder);
    }

    public void listFolder(int requestId, ListItemsRequest request, AnsRequestResponder responder) throws CyrarixException {
        // Only the exact string "/" selects the virtual root; every other path, including an empty
        // one, goes through fileForRead.
        if ("/".equals(request.path)) {
            responder.respond(buildListing(fileManager.getLocations()));
        } else {
            File folder = fileManager.fileForRead(request.path);

            if (folder.exists()) {
                List<FileInfo> itemsList = fileInfoProvider.list(folder);
                responder.respond(toResponse(itemsList));
            } else {
                throw new CyrarixException("Folder does not exist");
            }
        }
    }

    /**
     * Each location is described from its root directory but shown under the location's own name,
     * and its size is set to null when the location is not readable.
     */
    public final ItemList buildListing(List<StorageLocation> locations) {
        return toResponse(
            CollectionMapper.map(locations, new CollectionMapper.Mapper<StorageLocation, FileInfo>() {
                @Override
                public FileInfo map(StorageLocation location) {
                    FileInfo info = fileInfoProvider.describe(location.root).withName(location.name);
                    return location.isReadable() ? info : info.withSize(null);
                }
            })
        );
    }

    /**
     * Converts each internal FileInfo to com.cyrarix.sdk.files.FileInfo through toModel() and
     * wraps the resulting list in an ItemList.
     */
    public final ItemList toResponse(List<FileInfo> files) {
        return new ItemList(CollectionMapper.map(files, new CollectionMapper.Mapper<FileInfo, com.cyrarix.sdk.files.FileInfo>() {
            @Override
            public com.cyrarix.sdk.files.FileInfo map(FileInfo fileInfo) {
                return fileInfo.toModel();
            }
        }));
    }
}
