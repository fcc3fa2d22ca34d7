package model;

/**
 * One displayed row of a chat: side "L", "R" or "M", the text, its time, the sender and whether
 * the sender's name is shown above it.
 */
public class ChatMessage {
    public String side;
    public String message;
    public String time;
    public String sender;
    public boolean showSender;

    public ChatMessage(String side, String message, String time, String sender, boolean showSender) {
        this.side = side;
        this.message = message;
        this.time = time;
        this.sender = sender;
        this.showSender = showSender;
    }
}
