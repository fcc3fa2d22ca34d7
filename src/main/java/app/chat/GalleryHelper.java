/*
 * Collects media files from a chat's backup folder for display. listMediaFiles and mediaFileNames
 * walk a directory tree recursively, skip any path containing ".nomedia", and classify each file
 * by the folder name that follows "WhatsApp%20" in its absolute path, with "%20" turned back into
 * spaces. listSortedMedia resolves the chat's media folder under public external storage and
 * orders the result newest first. Errors are logged with the static logger, and whatever was
 * gathered before the failure is returned.
 */
package app.chat;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import model.GalleryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GalleryHelper {
    public static ExceptionLog logger = null;

    /**
     * Returns a flat list across all subfolders. A missing path or one that is not a directory
     * gives an empty list.
     */
    public static ArrayList<GalleryItem> listMediaFiles(File dir) {
        ArrayList<GalleryItem> media = new ArrayList<>();
        String[] parts;
        try {
            if (dir.isDirectory() && dir.listFiles() != null) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        // Because this is a substring match on the whole path, a folder named
                        // .nomedia is skipped along with everything below it.
                        if (files[i].getAbsolutePath().contains(".nomedia")) {
                            continue;
                        }
                        if (files[i].isDirectory()) {
                            media.addAll(listMediaFiles(files[i]));
                        } else {
                            // A path ending "WhatsApp%20Images/Sent/x.jpg" leaves
                            // "Images/Sent/x.jpg" in parts[1], and the text before its first "/"
                            // gives the type "Images". A path without the marker has no parts[1],
                            // so it throws and the listing of this folder stops in the catch.
                            parts = files[i].getAbsolutePath().split("WhatsApp%20");
                            String folderName = (parts[1].substring(0, parts[1].indexOf("/"))).replace("%20", " ");
                            GalleryItem currentItem = new GalleryItem();
                            // listSortedMedia orders items by this value.
                            currentItem.lastModified = files[i].lastModified();
                            currentItem.path = String.valueOf(files[i].getAbsoluteFile());
                            currentItem.type = folderName;
                            media.add(currentItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder("GalleryHelper:: Line no." + lineNumber + "::"), logger);
        }
        return media;
    }

    public static Bitmap videoThumbnail(String videoPath) {
        // MICRO_KIND requests the smallest thumbnail size. createVideoThumbnail returns null when
        // the video cannot be read.
        return (ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND));
    }

    /**
     * Keys are bare file names, so files with the same name in different folders collapse to
     * whichever is put last.
     */
    public static Map<String, String> mediaFileNames(File dir) {
        Map<String, String> mediaFiles = new HashMap<>();
        String[] parts;
        try {
            if (dir.isDirectory() && dir.listFiles() != null) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        if (files[i].getAbsolutePath().contains(".nomedia")) {
                            continue;
                        }
                        if (files[i].isDirectory()) {
                            mediaFiles.putAll(mediaFileNames(files[i]));
                        } else {
                            parts = files[i].getAbsolutePath().split("WhatsApp%20");
                            String folderName = (parts[1].substring(0, parts[1].indexOf("/"))).replace("%20", " ");
                            String file = String.valueOf(files[i].getAbsoluteFile());
                            // value is "<full path>##<folder name>"
                            mediaFiles.put(file.substring(file.lastIndexOf("/") + 1), file + "##" + folderName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder("GalleryHelper:: Line no." + lineNumber + "::"), logger);
        }
        return mediaFiles;
    }


    /**
     * Takes the text after the last "."; for "clip.mp4" that is "mp4". MimeTypeMap returns null
     * for an extension it does not map, and a name with no dot passes the whole string as the
     * extension.
     */
    public static String mimeTypeOf(String url) {
        String type = null;
        String extension = url.split("\\.")[url.split("\\.").length-1];
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static ArrayList<GalleryItem> listSortedMedia(String chatName) {
        // The folder name is the chat name prefixed with a dot, placed under ChatBin/.backup and
        // resolved against the public external storage root.
        String mediaFilesName = "/ChatBin/.backup/." + chatName + "/Media/";
        File mediaDir = Environment.getExternalStoragePublicDirectory(mediaFilesName);
        ArrayList<GalleryItem> media = listMediaFiles(new File(String.valueOf(mediaDir)));
        try {
            // newest first
            Collections.sort(media, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    // The difference is kept as a long so large timestamps cannot overflow an int,
                    // and its sign is mapped to 1, 0 or -1. A later-modified rhs gives a positive
                    // result, which places newer items first.
                    long result = ((GalleryItem) rhs).lastModified - ((GalleryItem) lhs).lastModified;
                    return result > 0 ? 1 : (result == 0 ? 0 : -1);
                }
            });
        }catch (Exception e){
            // A sorting error is logged, and the list is still returned.
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder("GalleryHelper:: Line no." + lineNumber + "::"), logger);
        }
        return media;
    }
}
