package model;

import java.io.Serializable;

/**
 * One media file of a chat: its path, its media folder (type, such as "Images") and its
 * modification time.
 */
public class GalleryItem implements Serializable {
    public String path;
    public String type;
    public long lastModified;
}
