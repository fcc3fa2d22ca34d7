package model;

/**
 * One saved chat of SAVED_CONTACTS: its name, "Y"/"N" group flag, photo and contact number.
 */
public class ChatContact {
    public String chatName;
    public String groupFlag;
    public byte[] image;
    public String contactNumber;
}
