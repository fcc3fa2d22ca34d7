/*
 * Reads an exported chat text line by line and stores each message as a ChatRecord through the
 * database helper. A line starts a new message when the text before its first "-" parses as a
 * date. Other lines are appended to the message being built, so a record is inserted only when the
 * next header line or the end of input arrives. In update mode, lines are skipped until the first
 * header dated after the stored cutoff. After reading, the number of distinct senders decides the
 * group flag and may set the saved perspective. The database, prefs, context and logger are static
 * fields that importChat creates only when null, and isTimestampLine and parseDate rely on them
 * for logging.
 */
package app.chat;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import logging.ErrorLog;
import logging.ExceptionLog;
import model.ChatRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ChatImporter {

    /**
     * Shared across calls; it is created on the first importChat and reused afterwards.
     */
    public static ChatDatabaseHelper database;
    public static ChatPrefs prefs;
    /**
     * Set only while still null, so the first caller's context is kept for later calls, for
     * logging and for Toasts.
     */
    public static Context context;
    /**
     * Chat name taken from selectedBackup; it is stored as the owner of every record and is the
     * key for record lookups and contact flags.
     */
    public static String ownName;
    public static ExceptionLog logger;
    /**
     * Distinct sender names. The set is reset on each import, and in update mode it is seeded with
     * the senders already stored for the chat.
     */
    public static Set<String> participants;
    /**
     * True when more than two distinct senders were seen. An update that finds nothing new leaves
     * the previous value in place.
     */
    public static boolean isGroup;


    /**
     * isUpdate chooses between a full import and appending only newer messages; it is unboxed, so
     * a null value throws before anything is read. markGroup allows the group flag to be written,
     * and isRepeated suppresses the Toast and the perspective change.
     */
    public static void importChat(BufferedReader bufferedReader, boolean isRepeated, boolean markGroup, Boolean isUpdate, Context context, String selectedBackup) {
        participants = new HashSet<>();
        if (ChatImporter.context == null) ChatImporter.context = context;
        if (database == null) database = new ChatDatabaseHelper(context);
        if (logger == null) logger = new ExceptionLog(context);
        if (prefs == null) prefs = new ChatPrefs(context);
        ownName = selectedBackup;

        String thisLine;
        String timestamp;
        String message;
        String sender;
        //ChatMessage obj to set fields before insert
        ChatRecord chatMessage = new ChatRecord();
        // A full import stores every parsed header, while an update first compares dates against
        // the stored cutoff.
        if (!isUpdate) {
            try {
                while ((thisLine = bufferedReader.readLine()) != null) {
                    Log.d("msg", thisLine);
                    // The contains check guards the split below. For "12/03/21, 9:15 pm - Ann: hi"
                    // the timestamp is "12/03/21, 9:15 pm" and the message is "Ann: hi".
                    // Continuation lines that contain a "-" also go through isTimestampLine and
                    // are logged as parse failures.
                    if (thisLine.contains("-") && isTimestampLine(thisLine)) {
                        System.out.println("inserted :" + thisLine);

                        // A limit of 2 keeps any later "-" inside the message text.
                        timestamp = thisLine.split("-", 2)[0].trim();
                        message = thisLine.split("-", 2)[1].trim();
                        // The previous message is complete only now, because continuation lines
                        // may follow it. Owner is null only for a fresh record that nothing has
                        // been assigned to, so nothing empty is inserted.
                        if (chatMessage.owner != null) {
                            database.insertRecord(chatMessage);
                        }
                        chatMessage = new ChatRecord();
                        // The first ":" separates the sender from the text, so a colon inside the
                        // message itself stays in the text.
                        if (message.contains(":")) {
                            sender = message.split(":", 2)[0].trim();
                            participants.add(sender);
                            //stripping first part (sender name + :) and only extracting message text
                            message = message.split(":", 2)[1].trim();
                            chatMessage.sender = sender;
                            chatMessage.owner = ownName;
                            chatMessage.message = message;
                            chatMessage.timestamp = timestamp;
                        } else {
                            // A header without ":" gets this fixed sender marker and is inserted
                            // at once. The fresh record left behind keeps owner null, so it is not
                            // inserted a second time.
                            chatMessage.sender = "##420##";
                            chatMessage.owner = ownName;
                            chatMessage.message = message;
                            chatMessage.timestamp = timestamp;
                            database.insertRecord(chatMessage);
                            chatMessage = new ChatRecord();

                        }
                    } else {
                        //continuation line of the current message
                        chatMessage.message = chatMessage.message + "\n" + thisLine;
                    }
                }
                // Flushes the last message, which no later header line triggered.
                if (chatMessage.owner != null) {
                    database.insertRecord(chatMessage);
                }
                bufferedReader.close();
                //setting t/f group based on characteristics
                if (participants.size() <= 2) isGroup = false;
                else {
                    // More than two distinct senders counts as a group: {Ann, Bob} gives false,
                    // and {Ann, Bob, Cy} gives true.
                    isGroup = true;
                    if (markGroup) {
                        // The group flag is written for this chat only when the caller passed
                        // markGroup.
                        database.setContactFlags(ownName, true, false);
                        if (!isRepeated) {
                            Toast.makeText(ChatImporter.context, "It looks like a group, changing by default", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                //setting perspective to the only contact
                if ("".equals(prefs.getPerspective())) {
                    // Runs only on a first, one-to-one import with no stored perspective. Every
                    // participant other than ownName is written in turn, so if there are several
                    // such names, the last one in HashSet order wins.
                    if (!isRepeated && !isGroup) {
                        for (String entry : participants) {
                            if (!entry.equals(ownName)) {
                                prefs.editor.putString("Perspective", entry);
                                prefs.editor.commit();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Read or database errors are logged, not rethrown, so the caller sees a normal
                // return. Records already inserted stay, and the group and perspective steps are
                // skipped.
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                ErrorLog.appendLinePrefix(ChatImporter.context, builder, ":: Line no.", lineNumber, "::");
                logger.log(builder.append(e.toString()).toString());
            } catch (Exception e) {
                // Runtime failures, such as a split without a second part, end the import in the
                // same way.
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                ErrorLog.appendLinePrefix(ChatImporter.context, builder, ":: Line no.", lineNumber, "::");
                logger.log(builder.append(e.toString()).toString());
            }
        } else {
            try {
                // The cutoff is the timestamp of the record getLastRecord returns for this chat,
                // parsed with the same pattern rules as the headers.
                Date lastTimestamp = parseDate(database.getLastRecord(ownName).timestamp);
                // Seeding the set with the stored senders makes the group count below cover the
                // whole chat, not only the new lines.
                participants = new HashSet<>(database.getSenderNames(ownName));
                // Once true, this flag stays true, so every line after the first newer header is
                // processed, whatever its own date.
                Boolean isNew = false;
                while ((thisLine = bufferedReader.readLine()) != null) {
                    Log.d("msg", thisLine);
                    //skip lines until the first message newer than the last stored one
                    if (!isNew) {
                        if (thisLine.contains("-") && isTimestampLine(thisLine)) {
                            timestamp = thisLine.split("-", 2)[0].trim();
                            // A result below zero means the cutoff is earlier. Equal minutes do
                            // not count: with a cutoff of "12/03/21, 9:15 pm", a header at 9:15 pm
                            // is skipped and one at 9:16 pm starts the new part.
                            if ((lastTimestamp.compareTo(parseDate(timestamp))) < 0) {
                                isNew = true;
                            }
                        }
                    }
                    // Runs on the same line that switched isNew on, so that header is stored and
                    // not lost.
                    if (isNew) {
                        if (thisLine.contains("-") && isTimestampLine(thisLine)) {
                            System.out.println("inserted :" + thisLine);

                            timestamp = thisLine.split("-", 2)[0].trim();
                            message = thisLine.split("-", 2)[1].trim();
                            // Before the first new header the record is still fresh with a null
                            // owner, so nothing older is inserted.
                            if (chatMessage.owner != null) {
                                database.insertRecord(chatMessage);
                            }
                            chatMessage = new ChatRecord();
                            if (message.contains(":")) {
                                sender = message.split(":", 2)[0].trim();
                                participants.add(sender);
                                //stripping first part (sender name + :) and only extracting message text
                                message = message.split(":", 2)[1].trim();
                                chatMessage.sender = sender;
                                chatMessage.owner = ownName;
                                chatMessage.message = message;
                                chatMessage.timestamp = timestamp;
                            } else {
                                chatMessage.sender = "##420##";
                                chatMessage.owner = ownName;
                                chatMessage.message = message;
                                chatMessage.timestamp = timestamp;
                                database.insertRecord(chatMessage);
                                chatMessage = new ChatRecord();

                            }
                        } else {
                            //continuation line of the current message
                            chatMessage.message = chatMessage.message + "\n" + thisLine;
                        }
                    }
                }
                bufferedReader.close();
            // Inserts, the group check and the perspective update all happen only if a newer
            // header was found. Otherwise a notice is shown.
            if(isNew) {
                if (chatMessage.owner != null) {
                    database.insertRecord(chatMessage);
                }
                //setting t/f group based on characteristics
                if (participants.size() <= 2) isGroup = false;
                else {
                    isGroup = true;
                    if (markGroup) {
                        database.setContactFlags(ownName, true, false);
                        if (!isRepeated) {
                            Toast.makeText(ChatImporter.context, "It looks like a group, changing by default", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                //setting perspective to the only contact
                if ("".equals(prefs.getPerspective())) {
                    if (!isRepeated && !isGroup) {
                        for (String entry : participants) {
                            if (!entry.equals(ownName)) {
                                prefs.editor.putString("Perspective", entry);
                                prefs.editor.commit();
                            }
                        }
                    }
                }
            }else{
                Toast.makeText(ChatImporter.context,"Nothing to update",Toast.LENGTH_LONG).show();
            }
            } catch (IOException e) {
                // As in the full import, errors end the update without rethrowing, and the records
                // already inserted stay.
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                ErrorLog.appendLinePrefix(ChatImporter.context, builder, ":: Line no.", lineNumber, "::");
                logger.log(builder.append(e.toString()).toString());
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                ErrorLog.appendLinePrefix(ChatImporter.context, builder, ":: Line no.", lineNumber, "::");
                logger.log(builder.append(e.toString()).toString());
            }
        }
    }

    /**
     * Returns true when the text before the first "-" parses as a timestamp. The format is
     * "dd/MM/yy, h:mm aaa" if the text holds am or pm, else "dd/MM/yy, HH:mm". A line with no "-"
     * or with an unparsable date returns false and is logged. This relies on context and logger
     * being set by importChat.
     */
    public static boolean isTimestampLine(String thisLine) {
        try {
            String timestamp = thisLine.split("-", 2)[0].trim();
            String message = thisLine.split("-", 2)[1].trim();
            SimpleDateFormat sdf = null;
            if(timestamp.contains("am")||timestamp.contains("pm")||timestamp.contains("AM")||timestamp.contains("PM")){
                sdf = new SimpleDateFormat("dd/MM/yy, h:mm aaa", Locale.ENGLISH);
            }
        else sdf = new SimpleDateFormat("dd/MM/yy, HH:mm", Locale.ENGLISH);

            // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
            // over instead of failing.
            Date date = sdf.parse(timestamp);
            System.out.println(date);
            return true;
        } catch (ParseException e) {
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
        // Reached from either catch, including when the line has no "-" and the second split
        // fails.
        return false;
    }

    /**
     * Uses the same pattern choice as isTimestampLine. Returns null after logging when parsing
     * fails, or when timestamp is null and the contains call throws.
     */
    public static Date parseDate(String timestamp){
        Date date = null;
        try {
            SimpleDateFormat sdf = null;
            if(timestamp.contains("am")||timestamp.contains("pm")||timestamp.contains("AM")||timestamp.contains("PM")){
                sdf = new SimpleDateFormat("dd/MM/yy, h:mm aaa", Locale.ENGLISH);
            }
            else sdf = new SimpleDateFormat("dd/MM/yy, HH:mm", Locale.ENGLISH);

            date = sdf.parse(timestamp);
            System.out.println(date);
        } catch (ParseException e) {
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
        return date;
    }
}
