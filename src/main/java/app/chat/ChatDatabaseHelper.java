/*
 * Stores chat messages, saved contacts and an exception log in one SQLite database and reads them
 * back as ChatRecord and ChatContact objects. Most methods open the database through
 * getReadableDatabase or getWritableDatabase, keep the handle in the shared database field, run
 * one query or change, and close it again, so their results do not depend on call order.
 * CHAT_RECORD rows and SAVED_CONTACTS rows are linked only by equal CHAT_NAME text. Per-contact
 * flags are stored as "Y" or "N" strings.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import model.ChatContact;
import model.ChatRecord;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
	
	   /**
	    * Day-first pattern with a 24-hour clock: two digits each for day, month, hours, minutes
	    * and seconds, and four for the year.
	    */
	   public SimpleDateFormat dateFormat = new SimpleDateFormat(
			   "dd/MM/yyyy HH:mm:ss");
	   /**
	    * Holds the handle from the latest open; each data method overwrites it, so it only
	    * describes the connection of the method that set it.
	    */
	   public SQLiteDatabase database;

	   public ChatDatabaseHelper(Context context ) { 
		   // Opens the file SQLiteDatabase.db at schema version 1 with the default cursor factory;
		   // onCreate builds the tables the first time the file is created.
		   super(context, "SQLiteDatabase.db", null, 1); 
	   } 

	   @Override 
	   public void onCreate(SQLiteDatabase db) { 
		   
		   String tableName = "CHAT_RECORD";			   
		   // Main Chat Records table		   
		   String CREATE_TABLE_SQL = "create table " + tableName + " ( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					   + "CHAT_NAME VARCHAR, WHATSAPP_NAME VARCHAR, CHAT_TEXT VARCHAR,"
					   + "TIME VARCHAR" + ");";
			   
		db.execSQL(CREATE_TABLE_SQL);
		
		
        // CHAT_NAME has no UNIQUE constraint, so several contact rows may share a name; the
        // single-contact readers take the first row the cursor returns.
        tableName = "SAVED_CONTACTS";			   
	   // Saved contacts		   
	   CREATE_TABLE_SQL = "create table " + tableName + " ( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					   + "CHAT_NAME VARCHAR, CONTACT_NAME VARCHAR,"
					   + "CONTACT_NUM VARCHAR,IMAGE BLOB,GROUP_FLAG VARCHAR, CAN_CHANGE_TYPE VARCHAR, TIME VARCHAR"
					   + ");";
			   
	   db.execSQL(CREATE_TABLE_SQL);		
	   
	   tableName = "EXCEPTION";			   
	   // Exception table		   
	   CREATE_TABLE_SQL = "create table " + tableName + " ( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					   + "TIME VARCHAR, EXCEPTION_DETAILS VARCHAR"					  
					   + ");";
	   
	   db.execSQL(CREATE_TABLE_SQL);		
	   
	   } 

	   @Override 
	   public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) { 
		   
	   } 
	   
	   /**
	    * Returns true only when the first SAVED_CONTACTS row for chatName has CAN_CHANGE_TYPE
	    * exactly "Y"; no row, a null value or "N" all give false.
	    */
	   public boolean canChangeType(String chatName) {
		   
		   database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery("SELECT CAN_CHANGE_TYPE FROM SAVED_CONTACTS WHERE CHAT_NAME = ?",
					new String[]{String.valueOf(chatName)});

			  String canCgType = null;

			 if (cursor.moveToNext()) {

				 if (cursor.getString(cursor
						.getColumnIndex("CAN_CHANGE_TYPE")) != null) {
					 canCgType = cursor.getString(cursor
                             .getColumnIndex("CAN_CHANGE_TYPE"));
				 }

			 }

			 cursor.close();
			 database.close();
			 			 			 
		   
		// The literal comes first, so a null canCgType yields false instead of throwing.
		return "Y".equals(canCgType);
		   
	   }
	   
	   public boolean hasRecords() {
			
			boolean hasRecords = false;
			int count = 0;
						
			 database = this.getReadableDatabase();
				// The FROM list cross joins both tables, so count is their row counts multiplied:
				// 3 contacts and 10 messages give 30, while an empty table on either side gives 0.
				Cursor cursor = database
						.rawQuery(
								"SELECT count(1) FROM SAVED_CONTACTS,CHAT_RECORD",
								null);
				
				// An aggregate query returns exactly one row, so moveToFirst succeeds even when
				// both tables are empty.
				cursor.moveToFirst();
				count = cursor.getInt(0);
				
				cursor.close();
			database.close();	
			
			if (count > 0)
				hasRecords = true;
			
			return hasRecords;
			
		}
	   
	   /**
	    * Reads the row with the highest ID for chatName, which is the last one inserted. With no
	    * match, or a null TIME, an empty ChatRecord is returned, never null.
	    */
	   public ChatRecord getLastRecord(String chatName){
			

			ChatRecord msg = new ChatRecord();			
			
			 database = this.getReadableDatabase();
				Cursor cursor = database
						.rawQuery(
								"SELECT * FROM CHAT_RECORD "
								+ " WHERE ID=( SELECT MAX(ID) "
								+ " FROM CHAT_RECORD WHERE CHAT_NAME = ?) ",
								new String[]{String.valueOf(chatName)});
				
				
				if (cursor.moveToNext()) {
												
					if (cursor.getString(cursor.getColumnIndex("TIME")) != null) {
						
						// owner is not filled in here even though the row matched chatName; only
						// sender, message and timestamp are copied.
						msg.sender = cursor.getString(cursor
								.getColumnIndex("WHATSAPP_NAME"));
						
						msg.message = cursor.getString(cursor
								.getColumnIndex("CHAT_TEXT"));
						
						msg.timestamp = cursor.getString(cursor.getColumnIndex("TIME"));
						
					}
					
				}
				
				cursor.close();
			database.close();	   
			
			
			return msg;
			
		}		
	   
	   public List<String> getSenderNames(String chatName){

			 ArrayList<String> senderNames = new ArrayList<String>();
		   
		   database = this.getReadableDatabase();
			// Each distinct sender of chatName is listed, except rows whose WHATSAPP_NAME equals
			// the literal in the NOT IN list; null names are dropped in the loop below, and an
			// unknown chat gives an empty list.
			Cursor cursor = database
					.rawQuery(
							"SELECT DISTINCT WHATSAPP_NAME FROM CHAT_RECORD WHERE CHAT_NAME= ?"
							+ " AND WHATSAPP_NAME NOT IN (\"##420##\") ORDER BY ID",
							new String[]{String.valueOf(chatName)});							

			while (cursor.moveToNext()) {
								
				
					 String tempSenderName;
					 if (cursor
							.getString(cursor
									.getColumnIndex("WHATSAPP_NAME")) != null) {
						 tempSenderName = cursor
	                               .getString(cursor
	                                       .getColumnIndex("WHATSAPP_NAME"));
						 
						  senderNames.add(tempSenderName);
					 }
		
			}
			 
			cursor.close();
			database.close();
			return senderNames;			 
	   }
	   
	   /**
	    * Returns the raw GROUP_FLAG text of the first matching contact, or null when there is
	    * none. With closeDatabase false the connection stays open, so the caller can keep using
	    * the database field without reopening it.
	    */
	   public String getGroupFlag(String chatName, boolean closeDatabase){


		   database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery(
					"SELECT GROUP_FLAG FROM SAVED_CONTACTS WHERE CHAT_NAME = ?",
					new String[]{String.valueOf(chatName)});

			  String grpFlag = null;


			 if (cursor.moveToNext()) {

				 if (cursor.getString(cursor.getColumnIndex("GROUP_FLAG")) != null) {
					 grpFlag = cursor.getString(cursor.getColumnIndex("GROUP_FLAG"));
				 }

			 }
			 
			 cursor.close();
			 if (closeDatabase)
				 database.close();
			 
			return grpFlag;			 
	   }
	   
	   /**
	    * owner is stored as CHAT_NAME and ID comes from AUTOINCREMENT, so later inserts get larger
	    * IDs; getLastRecord and the ORDER BY ID readers rely on that to mean insertion order.
	    */
	   public void insertRecord(ChatRecord mMessage) {
			
		   database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			
			values.put("WHATSAPP_NAME", mMessage.sender);
			values.put("CHAT_NAME", mMessage.owner);
			values.put("CHAT_TEXT", mMessage.message);
			values.put("TIME", mMessage.timestamp);
									
	
			database.insert("CHAT_RECORD", null, values);
			
			database.close();
				
		}
	   
	   /**
	    * Starts from a contact that carries only the requested chatName, so a name with no saved
	    * row still returns a non-null ChatContact. Only non-null columns overwrite its fields.
	    */
	   public ChatContact getContact(String chatName){
		   
		   ChatContact contact = new ChatContact();
		   contact.chatName = chatName;
		   
		   database = this.getReadableDatabase();
			Cursor cursor = database
					.rawQuery(
							"SELECT * FROM SAVED_CONTACTS WHERE CHAT_NAME= ?",
							new String[]{String.valueOf(chatName)});
						
				if (cursor.moveToNext()) {
										
					if (cursor.getString(cursor.getColumnIndex("CHAT_NAME"))!= null) {
						
						contact.chatName = cursor.getString(cursor.getColumnIndex("CHAT_NAME"));
						
						if (cursor.getString(cursor.getColumnIndex("GROUP_FLAG"))!= null)
							contact.groupFlag = cursor.getString(cursor.getColumnIndex("GROUP_FLAG"));
						
						 if (cursor.getBlob(cursor.getColumnIndex("IMAGE")) != null) 
							  contact.image = cursor.getBlob(cursor.getColumnIndex("IMAGE"));
						 
						 if (cursor.getString(cursor.getColumnIndex("CONTACT_NUM"))!= null)
								contact.contactNumber = cursor.getString(cursor.getColumnIndex("CONTACT_NUM"));
						 
						 if (cursor.getString(cursor.getColumnIndex("CONTACT_NAME"))!= null)
							 cursor.getString(cursor.getColumnIndex("CONTACT_NAME"));
						
						
						
					}
					
				}
			
			cursor.close();
			database.close();
			return contact;
		   
	   }
	   		   
	   /**
	    * One ChatContact is built for each row with a non-null CHAT_NAME, in the order the table
	    * scan yields them; an empty table gives an empty list.
	    */
	   public ArrayList<ChatContact> getAllContacts(){
		   
		   ArrayList<ChatContact> contactList = new ArrayList<ChatContact>();		   
		   
		   database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery("SELECT * FROM SAVED_CONTACTS", null);
			while (cursor.moveToNext()) {
										
					if (cursor.getString(cursor.getColumnIndex("CHAT_NAME"))!= null) {
						
						String chatName = cursor.getString(cursor.getColumnIndex("CHAT_NAME"));
						
						ChatContact contact = new ChatContact();
						contact.chatName = chatName;
				
						if (cursor.getString(cursor.getColumnIndex("GROUP_FLAG"))!= null)
							contact.groupFlag = cursor.getString(cursor.getColumnIndex("GROUP_FLAG"));
						
						 if (cursor.getBlob(cursor.getColumnIndex("IMAGE")) != null) 
							  contact.image = cursor.getBlob(cursor.getColumnIndex("IMAGE"));
						 
						 if (cursor.getString(cursor.getColumnIndex("CONTACT_NUM"))!= null)
								contact.contactNumber = cursor.getString(cursor.getColumnIndex("CONTACT_NUM"));
						 
						 if (cursor.getString(cursor.getColumnIndex("CONTACT_NAME"))!= null)
							 cursor.getString(cursor.getColumnIndex("CONTACT_NAME"));
						 
						 contactList.add(contact);
						
						
						
					}
					
				}
			
			cursor.close();
			database.close();
			return contactList;
		   
	   }
	   
	   /**
	    * Updates every SAVED_CONTACTS row whose CHAT_NAME matches. When none matches, nothing is
	    * written and no row is created, so the contact must already exist.
	    */
	   public void setContactNumber(String chatName, String number) { 
			   
				 database = this.getWritableDatabase();
				
				ContentValues value=new ContentValues();
				value.put("CONTACT_NUM", number);
				
				database.update("SAVED_CONTACTS",value,"CHAT_NAME = ?",new String[]{chatName});
				database.close();
			   
	   }
	   
	   public void setContactImage(String chatName, byte[] image) { 
		   
			 database = this.getWritableDatabase();
			
			ContentValues value=new ContentValues();
			value.put("IMAGE", image);
			
			// Same matching rule as setContactNumber; the byte array goes into the IMAGE BLOB
			// column as it is.
			database.update("SAVED_CONTACTS",value,"CHAT_NAME = ?",new String[]{chatName});
			database.close();
		   
   }
	   
	   public void setContactFlags(String chatName, boolean groupChk, boolean chgTypChk) { 
		   
			 // Booleans become the "Y"/"N" strings that canChangeType tests. For example, groupChk
			 // true and chgTypChk false store GROUP_FLAG "Y" and CAN_CHANGE_TYPE "N".
			 String grpChkFlag = groupChk ? "Y" : "N";
			 String chgTypFlag = chgTypChk ? "Y" : "N";
			   
			 database = this.getWritableDatabase();
			
			ContentValues value=new ContentValues();
			value.put("GROUP_FLAG", grpChkFlag);
			value.put("CAN_CHANGE_TYPE", chgTypFlag);
			
			database.update("SAVED_CONTACTS",value,"CHAT_NAME = ?",new String[]{chatName});
			database.close();
		   
  }
	   
	   public ArrayList<ChatRecord> getChatRecords(String chatName) {

		   ArrayList<ChatRecord> chatRecord = new ArrayList<ChatRecord>();

		   database = this.getReadableDatabase();
			Cursor cursor = database
					.rawQuery(
							"SELECT * FROM CHAT_RECORD WHERE CHAT_NAME= ?" + " ORDER BY ID",
							new String[]{String.valueOf(chatName)});

			
			String chatText;
            String senderName;
            String time;

			while (cursor.moveToNext()) {
								
				  chatText = cursor.getString(cursor.getColumnIndex("CHAT_TEXT"));
                     senderName = cursor.getString(cursor.getColumnIndex("WHATSAPP_NAME"));
                     time = cursor.getString(cursor.getColumnIndex("TIME"));
									
					// A row missing any of text, sender or time is dropped, so the list can be
					// shorter than the number of rows for the chat.
					if (chatText != null && senderName != null && time != null) {
						
						ChatRecord chatMsg = new ChatRecord();
						
						chatMsg.sender = senderName;
						chatMsg.message = chatText;
						chatMsg.timestamp = time;
						
						chatRecord.add(chatMsg);
					
					}
		
			}
			
			cursor.close();
			return chatRecord;
	   }

	   /**
	    * Removes the messages senderName wrote in chatName; the other senders' rows stay.
	    */
	   public void delete(String chatName, String senderName) {

			 database = this.getWritableDatabase();

			database.delete("CHAT_RECORD", "CHAT_NAME = ? AND WHATSAPP_NAME = ?", new String[]{chatName, senderName});
			database.close();

	   }

   }
