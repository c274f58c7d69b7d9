/*
 * Builds a StorageLocator over two roots, the app's data directory and the external storage
 * directory, and a recursive size calculator. It hands these to seven handlers, one for each file
 * request: list, download, size, make directory, upload, rename and delete. All the wiring happens
 * in setup, since it needs the monitor's context, and no start or stop work is needed. Every
 * handler gets the same locator, so all requests resolve paths against the same two roots.
 */
package com.cyrarix.sdk.monitors.file;

import android.content.Context;
import android.os.Environment;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.filesystem.FileCreateHandler;
import com.cyrarix.sdk.filesystem.FileDeleteHandler;
import com.cyrarix.sdk.filesystem.FileDownloadHandler;
import com.cyrarix.sdk.filesystem.FileSizeHandler;
import com.cyrarix.sdk.filesystem.FileRenameHandler;
import com.cyrarix.sdk.filesystem.FolderCreateHandler;
import com.cyrarix.sdk.filesystem.FolderListHandler;
import com.cyrarix.sdk.filesystem.request.DeleteItemRequest;
import com.cyrarix.sdk.filesystem.request.DownloadItemRequest;
import com.cyrarix.sdk.filesystem.request.GetSizeRequest;
import com.cyrarix.sdk.filesystem.request.ListItemsRequest;
import com.cyrarix.sdk.filesystem.request.MakeDirectoryRequest;
import com.cyrarix.sdk.filesystem.request.RenameItemRequest;
import com.cyrarix.sdk.filesystem.request.UploadItemRequest;
import com.cyrarix.sdk.filesystem.info.FileInfoProvider;
import com.cyrarix.sdk.filesystem.info.FileInfoProviderFactory;
import com.cyrarix.sdk.filesystem.info.FileSizeCalculator;
import com.cyrarix.sdk.filesystem.info.RecursiveFileSizeCalculator;
import com.cyrarix.sdk.storage.DataDirectoryLocation;
import com.cyrarix.sdk.storage.ExternalStorageLocation;
import com.cyrarix.sdk.storage.StorageLocation;
import com.cyrarix.sdk.storage.StorageLocator;

import java.util.Arrays;

/**
 * Browses and edits the app's data directory and the external storage for the frontend.
 */
public class FileSystemMonitor extends Monitor {

    @Override
    public String getId() {
        return "file-system";
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setup() {
        Context context = getContext();
        // The list order is the order the locations are passed to the locator. External storage is
        // registered under the name "ExternalStorage" at the directory Environment reports.
        StorageLocator locator = new StorageLocator(Arrays.<StorageLocation>asList(
                DataDirectoryLocation.create(context),
                new ExternalStorageLocation(context, "ExternalStorage", Environment.getExternalStorageDirectory())));
        // One calculator instance is shared by the info provider and the size handler, so sizes in
        // folder listings and from size requests come out the same way.
        FileSizeCalculator sizeCalculator = new RecursiveFileSizeCalculator();
        FileInfoProvider infoProvider = FileInfoProviderFactory.create(sizeCalculator);

        // Only the listing, folder-creation and upload handlers need the info provider, which
        // suggests those replies describe items; the others get just the locator.
        on(ListItemsRequest.class, new FolderListHandler(locator, infoProvider));
        on(DownloadItemRequest.class, new FileDownloadHandler(locator));
        on(GetSizeRequest.class, new FileSizeHandler(locator, sizeCalculator));
        on(MakeDirectoryRequest.class, new FolderCreateHandler(locator, infoProvider));
        on(UploadItemRequest.class, new FileCreateHandler(locator, infoProvider));
        on(RenameItemRequest.class, new FileRenameHandler(locator));
        on(DeleteItemRequest.class, new FileDeleteHandler(locator));
    }
}
