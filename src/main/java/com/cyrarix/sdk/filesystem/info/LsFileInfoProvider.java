/*
 * Wraps another provider and adds permission strings read through LsParser, which maps each entry
 * name in a directory to its listed attributes. Only permissions are copied; every other field
 * comes from the delegate.
 */
package com.cyrarix.sdk.filesystem.info;

import com.cyrarix.sdk.lsparser.LsParser;
import com.cyrarix.sdk.collections.CollectionMapper;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LsFileInfoProvider implements FileInfoProvider {

    public final LsParser attributeReader = new LsParser();
    public final FileInfoProvider delegate;

    public LsFileInfoProvider(FileInfoProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<FileInfo> list(File dir) {
        final List<FileInfo> fileInfos = delegate.list(dir);
        // An empty listing returns early, so the directory is not parsed when there is nothing to
        // update.
        if (fileInfos.isEmpty()) {
            return fileInfos;
        }
        final Map<String, LsParser.ListedFile> listing = attributeReader.listDirectory(dir);
        return CollectionMapper.map(
            fileInfos,
            new CollectionMapper.Mapper<FileInfo, FileInfo>() {
                @Override
                public FileInfo map(FileInfo input) {
                    // Entries missing from the parsed listing keep the delegate's FileInfo
                    // unchanged.
                    return applyAttributes(
                            input,
                            listing.get(input.file.getName())
                    );
                }
            }
        );
    }

    public final FileInfo applyAttributes(FileInfo fileInfo, LsParser.ListedFile attributes) {
        return attributes != null ? fileInfo.withPermissions(attributes.permissions) : fileInfo;
    }

    @Override
    public FileInfo describe(File file) {
        FileInfo fileInfo = delegate.describe(file);
        File dir = file.getParentFile();
        // A file with no parent, such as a root or a bare relative name, cannot be looked up and
        // gets no permissions.
        if (dir != null) {
            LsParser.ListedFile attributes = attributeReader.listDirectory(dir).get(file.getName());
            return applyAttributes(fileInfo, attributes);
        }
        return fileInfo;
    }
}
