// Stand-in for the QuickBlox SDK's QBContent: file upload and download, the bytes kept by the
// stand-in's server (LocalServer).
package com.quickblox.content;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class QBContent {

    public static Performer<QBFile> uploadFileTask(File file, boolean publicAccess, String tags) {
        // publicAccess and tags are ignored here; the SDK saves them with the file.
        return new Performer<>(() -> {
            QBFile qbFile = new QBFile();
            try {
                qbFile.setId(LocalServer.putFile(Files.readAllBytes(file.toPath())));
            } catch (IOException e) {
                throw new QBResponseException(e.getMessage());
            }
            qbFile.setName(file.getName());
            return qbFile;
        });
    }

    /** The stored bytes; progress is posted up to 100 before the reply. */
    public static Performer<InputStream> downloadFileById(int fileId, QBProgressCallback progressCallback) {
        return new Performer<>(() -> LocalServer.download(fileId, progressCallback));
    }
}
