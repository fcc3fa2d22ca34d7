/*
 * Binds a list of chat contacts to list rows and recycles row views through a ViewHolder kept in
 * each view's tag. Each row shows the chat name, capped at 28 characters, and a preview of the
 * last message read from ChatDatabaseHelper. It also shows either a round avatar decoded from the
 * contact's stored image bytes or a letter avatar. Taps on either avatar view go to the listener,
 * which is cast to MainActivity and asked to request contact permission for that position and
 * name. Any exception while binding is logged, and the row is returned as far as it was filled.
 */
package app.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.BitmapDecoder;
import app.chat.ChatDatabaseHelper;
import app.chat.CircleBitmaps;
import model.ChatContact;
import app.avatar.LetterAvatar;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

import com.quavoza.cbbackup.R;
import com.quavoza.cbbackup.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatListAdapter extends BaseAdapter {

    public Context context;
    /**
     * Backing list that getCount and getItem read directly, so a position is always an index into
     * it.
     */
    public ArrayList<ChatContact> items;
    /**
     * Stays null unless assigned from outside, and avatar taps do nothing while it is null. When
     * set, it must be a MainActivity, because the click handlers cast it.
     */
    public ItemClickListener listener;
    public ExceptionLog logger;
    /**
     * Replaced by a new helper on every getView call.
     */
    public ChatDatabaseHelper messageDb;

    public interface ItemClickListener {
    }

    public ChatListAdapter(Context context, ArrayList<ChatContact> items, HashMap<String, byte[]> dpCache) {
        this.context = context;
        this.items = items;
        logger = new ExceptionLog(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the attach flag has no effect, and the inflated root is returned
            // unattached.
            convertView = inflater.inflate(R.layout.list_item, null, true);

            holder = new ViewHolder();

            holder.lastChatView = convertView.findViewById(R.id.last_chat);
            holder.nameView = convertView.findViewById(R.id.Itemname);
            holder.avatarView = convertView.findViewById(R.id.largeIcon);
            holder.avatarFallbackView = convertView.findViewById(R.id.largeIcon2);

            // Storing the holder in the tag lets a recycled view skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            String name = items.get(position).chatName;
            String displayName = name;
            // A 30-character name becomes its first 28 characters plus "...", which is 31
            // characters in all.
            if (name.length() > 28) {
                displayName = name.substring(0, 28) + "...";
            }
            holder.nameView.setText(displayName);

            messageDb = new ChatDatabaseHelper(context);
            String lastRecord = messageDb.getLastRecord(name).message;
            // The preview is cut to 40 characters before the marker is looked for, so a "(file
            // attached)" starting past that point is already gone. For "a.pdf (file attached)" the
            // split keeps "a.pdf".
            if (lastRecord.length() > 40) {
                lastRecord = lastRecord.substring(0, 40) + "...";
            }
            if (lastRecord.contains("(file attached)")) {
                lastRecord = lastRecord.split("\\(file attached\\)")[0].trim();
            }

            holder.lastChatView.setText(lastRecord);

            // A contact with stored image bytes shows the decoded bitmap cropped to a circle.
            // Otherwise the letter fallback view is shown instead.
            if (messageDb.getContact(name).image != null) {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatarFallbackView.setVisibility(View.GONE);
                Bitmap bitmap = BitmapDecoder.decodeBytes(messageDb.getContact(name).image);
                holder.avatarView.setImageBitmap(CircleBitmaps.toCircle(bitmap));
            } else {
                holder.avatarView.setVisibility(View.GONE);
                holder.avatarFallbackView.setVisibility(View.VISIBLE);
                // An empty name throws here and is logged by the catch below. A name starting with
                // "+" gets no new letter drawable.
                if (!"+".equals(name.substring(0, 1))) {
                    Drawable d = ((LetterAvatar.AvatarBuilder) LetterAvatar.builder())
                            .build(name.substring(0, 1), context.getResources().getColor(R.color.colorPrimary));
                    holder.avatarFallbackView.setImageDrawable(d);
                }
            }

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ((MainActivity) listener).requestContactPermission(position, name);
                    }
                }
            });

            holder.avatarFallbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ((MainActivity) listener).requestContactPermission(position, name);
                    }
                }
            });
        } catch (Exception e) {
            // Logs the exception tagged with the class name and a line number read from the
            // current stack trace.
            ErrorLogger.logException(e, new StringBuilder().append(ChatListAdapter.class.getSimpleName()).append(":: Line no.")
                    .append(Thread.currentThread().getStackTrace()[2].getLineNumber()).append("::"), logger);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView lastChatView, nameView;
        public ImageView avatarView, avatarFallbackView;
    }
}
