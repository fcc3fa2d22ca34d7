/*
 * Copies files shared to the app through an Intent's ClipData into a chat's hidden backup folder
 * on public external storage. For each item, the part of the URI after "/WhatsApp/" gives a
 * relative folder and a file name. Canonical paths confirm that the target lies inside the backup
 * folder. Missing folders are then created and the content is streamed across in 1 KB chunks. The
 * intent, context, backup name and logger are kept in static fields during the call.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import logging.ErrorLog;
import logging.ExceptionLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareImporter {
    public static Intent intent;
    public static Context context;
    public static String backupName;
    public static ExceptionLog logger;

    /**
     * Copies each shared item into ChatBin/.backup/.<backupName>/<folder>. The folder and file
     * name come from the part of the URI after the path marker; the file name is decoded, so it
     * is the name the chat text gives.
     */
    public static void importSharedFiles(Intent intent, Context context, String backupName) {
        ShareImporter.intent = intent;
        ShareImporter.context = context;
        ShareImporter.backupName = backupName;
        logger = new ExceptionLog(context);
        int totalItem = ShareImporter.intent.getClipData().getItemCount();
        // Starts at index 1, so the first clip item is not copied by this loop.
        for (int i = 1; i < totalItem; i++) {
            Uri currentItemUri = ShareImporter.intent.getClipData().getItemAt(i).getUri();
            String currentUri = currentItemUri.toString();
            Log.d("uri", currentUri);
            // For a URI ending "/WhatsApp/Media/WhatsApp%20Images/IMG%201.jpg", binPath is
            // "Media/WhatsApp%20Images/IMG%201.jpg", the file name is "IMG 1.jpg", and the folder
            // is "Media/WhatsApp%20Images". The folder keeps its encoding, and that encoded name
            // is what GalleryHelper splits on.
            String binPath = currentUri.split("/WhatsApp/")[1];
            String fileName = Uri.decode(binPath.substring(binPath.lastIndexOf("/") + 1));
            String folderName = binPath.substring(0, binPath.lastIndexOf("/"));
            String folderPath= Environment.getExternalStoragePublicDirectory("/ChatBin/.backup/." + ShareImporter.backupName + "/" + folderName).toString();
            context = ShareImporter.context;
            ShareImporter.logger = new ExceptionLog(context);
            try {

                File backupDir = Environment.getExternalStoragePublicDirectory("/ChatBin/.backup/." + ShareImporter.backupName);
                // Canonical paths resolve ".." and symbolic links, so a decoded name such as
                // "../x" that would land outside the backup folder is skipped.
                if (!isInside(backupDir, new File(folderPath, fileName))) {
                    continue;
                }
                File folder = new File(folderPath);//folder name
                if (!folder.exists()) {
                    // Creates every missing folder of the nested path in one call.
                    folder.mkdirs();
                }
                InputStream in = context.getContentResolver().openInputStream(currentItemUri);

                // FileOutputStream replaces any existing file of the same name.
                OutputStream out = new FileOutputStream(folderPath + "/" + fileName);
                // Create a buffer to read the input file in chunks.
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Read the input file in chunks and write the data to the output file.
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                in.close();

                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                // The catch sits inside the loop, so a failing item is logged and the loop moves
                // on to the next one.
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                ErrorLog.appendLinePrefix(context, builder, ":: Line no.", lineNumber, "::");
                logger.log(builder.append(e.toString()).toString());
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                ErrorLog.appendLinePrefix(context, builder, ":: Line no.", lineNumber, "::");
                logger.log(builder.append(e.toString()).toString());
            }
        }
    }

    /**
     * Appending the separator stops a sibling with a longer name from passing, such as base
     * "/a/.chat" with target "/a/.chat2/x". It also means the base folder itself does not count as
     * inside.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }
}
