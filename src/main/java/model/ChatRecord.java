package model;

/**
 * One stored message of CHAT_RECORD: its sender, the chat it belongs to (owner), its text and its
 * timestamp as written in the exported chat.
 */
public class ChatRecord {
    public String sender;
    public String owner;
    public String message;
    public String timestamp;
}
