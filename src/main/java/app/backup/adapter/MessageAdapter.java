/*
 * Renders one row per chat message of a backup, choosing the left, right or middle container from
 * the message's side. Left and right rows show plain text, a location, a YouTube link or an
 * attachment. Attachments are looked up in the static mediaIndex (file name to "path##type"),
 * which loadMediaIndex must fill from the backup's Media folder before such rows are bound.
 * Otherwise the lookup throws, and the outer catch logs it. The view fields are re-pointed at the
 * current row's views on every getView, so they are only meaningful during one binding. Taps are
 * forwarded to the listener, cast to ChatScreen, through openMedia with the position, a kind
 * string, a file and a path. add keeps the messages list and ArrayAdapter's own store in step.
 */
package app.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.GalleryHelper;
import model.ChatMessage;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import app.util.PathBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavoza.cbbackup.R;
import com.quavoza.cbbackup.activity.ChatScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MessageAdapter extends ArrayAdapter {

    /**
     * getItem and getCount read this list rather than ArrayAdapter's store, so every item must
     * arrive through add.
     */
    public List<ChatMessage> messages = new ArrayList<>();
    // file name -> "path##type" of the backed-up media files
    public static Map<String, String> mediaIndex;
    /**
     * The fields from here down are reassigned for the side of each row being bound. Middle rows
     * reassign only messageText, so the others still point at the previously bound row's views.
     */
    public LinearLayout textContainer, notTextContainer;
    public ImageView docIcon, staticImage, dynamicImage;
    public TextView timeText, messageText, senderText, docText;
    public LinearLayout docLayout;

    /**
     * Null unless set from outside. When set it must be a ChatScreen, because every click handler
     * casts it.
     */
    public ActionListener listener;
    public String backupId;
    public ExceptionLog logger;

    public interface ActionListener {
    }

    /**
     * Builds a path from the backup id under the public external storage directory and indexes the
     * media files found there.
     */
    public static void loadMediaIndex(String backupId) {
        String mediaPath = PathBuilder.join("/ChatBin/.backup/.", backupId, "/Media/");
        // String.valueOf turns the storage File into its path string, and a new File is built from
        // that string.
        File folder = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(mediaPath)));
        mediaIndex = GalleryHelper.mediaFileNames(folder);
    }

    public MessageAdapter(Context context, int textViewResourceId, String backupId) {
        // The resource id goes only to ArrayAdapter; getView inflates R.layout.single_message
        // itself.
        super(context, textViewResourceId);
        logger = new ExceptionLog(context);
        this.backupId = backupId;
    }

    @Override
    public Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View row = v;
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attachToRoot false lets the parent supply layout params
                // without adding the row to it.
                row = inflater.inflate(R.layout.single_message, parent, false);
            }

            RelativeLayout singleMessageContainer = row.findViewById(R.id.singleMessageContainer);

            RelativeLayout left_container = row.findViewById(R.id.left_container);
            RelativeLayout right_container = row.findViewById(R.id.right_container);
            RelativeLayout middle_container = row.findViewById(R.id.middle_container);

            ChatMessage chatMessage = messages.get(position);
            // Only left and right rows get the attachment, sender, click and time handling below.
            boolean isLorR = false;
            // "L" selects the left bubble and "R" the right one. Any other value, including null,
            // makes a centred middle row.
            if ("L".equals(chatMessage.side)) {
                messageText = row.findViewById(R.id.left_message);
                timeText = row.findViewById(R.id.left_time);
                senderText = row.findViewById(R.id.sender_not_text_left);
                docIcon = row.findViewById(R.id.left_doc_icon);
                docLayout = row.findViewById(R.id.left_doc_layout);

                notTextContainer = row.findViewById(R.id.left_container_not_text);
                textContainer = row.findViewById(R.id.left_container_text);
                docText = row.findViewById(R.id.left_doc);
                staticImage = row.findViewById(R.id.left_image_static);
                dynamicImage = row.findViewById(R.id.left_image_dynamic);

                left_container.setVisibility(View.VISIBLE);
                right_container.setVisibility(View.GONE);
                middle_container.setVisibility(View.GONE);
                isLorR = true;
            } else if ("R".equals(chatMessage.side)) {
                messageText = row.findViewById(R.id.right_msg);
                timeText = row.findViewById(R.id.right_time);
                senderText = row.findViewById(R.id.sender_not_text_right);
                docIcon = row.findViewById(R.id.right_doc_icon);
                docLayout = row.findViewById(R.id.right_doc_layout);


                notTextContainer = row.findViewById(R.id.right_container_not_text);
                textContainer = row.findViewById(R.id.right_container_text);
                docText = row.findViewById(R.id.right_doc);
                staticImage = row.findViewById(R.id.right_image_static);
                dynamicImage = row.findViewById(R.id.right_image_dynamic);

                left_container.setVisibility(View.GONE);
                right_container.setVisibility(View.VISIBLE);
                middle_container.setVisibility(View.GONE);
                isLorR = true;
            } else {
                left_container.setVisibility(View.GONE);
                right_container.setVisibility(View.GONE);
                middle_container.setVisibility(View.VISIBLE);

                messageText = row.findViewById(R.id.middle_msg);
                // The middle bubble style is chosen by text: "learn more" gets the encrypt bubble
                // at 12dp, while "added" or "created" get the plain bubble at 12dp. Other text
                // gets the plain bubble without a size change.
                if(chatMessage.message.contains("learn more")){
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    messageText.setBackgroundDrawable(getContext().getDrawable(R.drawable.icon_bubble_encrypt));
                }else if(chatMessage.message.contains("added")
                        || chatMessage.message.contains("created")){
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    messageText.setBackgroundDrawable(getContext().getDrawable(R.drawable.icon_bubble));
                }else {
                    messageText.setBackgroundDrawable(getContext().getDrawable(R.drawable.icon_bubble));
                }
            }

            if (isLorR) {
                // Messages without the attachment marker are a location, a YouTube link or plain
                // text.
                if (!chatMessage.message.contains("(file attached)")) {
                    if (chatMessage.message.startsWith("location")) {
                        staticImage.setVisibility(View.GONE);
                        dynamicImage.setVisibility(View.GONE);
                        textContainer.setVisibility(View.GONE);
                        notTextContainer.setVisibility(View.VISIBLE);
                        docLayout.setVisibility(View.VISIBLE);
                        Drawable popImg = getContext().getResources().getDrawable(R.drawable.ic_location);
                        docIcon.setImageDrawable(popImg);
                        docText.setText("Location");
                        docLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Strips the prefix at tap time, so "location: geo:1,2" opens
                                // "geo:1,2".
                                String locationUrl = chatMessage.message.replace("location:", "").trim();
                                if (listener != null) {
                                    ((ChatScreen) listener).openMedia(position, "location", new File(""), locationUrl);
                                }
                            }
                        });
                    } else {
                        if (chatMessage.message.startsWith("https://youtu")) {
                            staticImage.setVisibility(View.GONE);
                            dynamicImage.setVisibility(View.GONE);
                            textContainer.setVisibility(View.GONE);
                            notTextContainer.setVisibility(View.VISIBLE);
                            docLayout.setVisibility(View.VISIBLE);
                            Drawable popImg = getContext().getResources().getDrawable(R.drawable.yt_icon);
                            docIcon.setImageDrawable(popImg);
                            docText.setText("Click to play");
                            docLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String videoUrl = chatMessage.message.split(" ")[0].trim();
                                    if (listener != null) {
                                        ((ChatScreen) listener).openMedia(position, "youtube", new File(""), videoUrl);
                                    }
                                }
                            });
                        } else {
                            textContainer.setVisibility(View.VISIBLE);
                            notTextContainer.setVisibility(View.GONE);
                            // Plain text rows take the sender label inside the text bubble rather
                            // than the one over the media area.
                            senderText = row.findViewById(R.id.sender);
                        }
                    }
                } else {
                    textContainer.setVisibility(View.GONE);
                    notTextContainer.setVisibility(View.VISIBLE);

                    // The file name is the text before the marker, so "IMG-1.jpg (file attached)"
                    // gives "IMG-1.jpg".
                    String fn = chatMessage.message.split("\\(file attached\\)")[0].trim();
                    if (mediaIndex.containsKey(fn)) {
                        // Index values split on "##", so "/m/IMG-1.jpg##Images" gives the type
                        // "Images" and the path "/m/IMG-1.jpg".
                        String type = mediaIndex.get(fn).split("##")[1];
                        String path = mediaIndex.get(fn).split("##")[0];
                        File file = new File(path);
                        // Types other than the four visual ones show as a named document row with
                        // a type icon.
                        if (!("Images".equals(type)
                                || "Stickers".equals(type)
                                || "Video".equals(type)
                                || "Animated Gifs".equals(type)
                        )) {
                            staticImage.setVisibility(View.GONE);
                            dynamicImage.setVisibility(View.GONE);
                            docLayout.setVisibility(View.VISIBLE);
                            docText.setText(fn);
                            Drawable popImg;
                            // Audio and voice notes get the audio icon, and documents get the doc
                            // icon. Other types leave docIcon as it was.
                            if ("Audio".equals(type) || "Voice Notes".equals(type)) {
                                popImg = getContext().getResources().getDrawable(R.drawable.ic_type_audio);
                                docIcon.setImageDrawable(popImg);
                            } else if ("Documents".equals(type)) {
                                popImg = getContext().getResources().getDrawable(R.drawable.ic_type_doc);
                                // indexOf returns the position of ".vcf" or -1, so "card.vcf"
                                // gives 4 and picks the contact icon. A name that starts with
                                // ".vcf" does not.
                                int ext = fn.indexOf(".vcf");
                                if (ext > 0) {
                                    popImg = getContext().getResources().getDrawable(R.drawable.ic_contact_theme);
                                }
                                docIcon.setImageDrawable(popImg);
                            }
                            docLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (listener != null) {
                                            ((ChatScreen) listener).openMedia(position, type, file, path);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            docLayout.setVisibility(View.GONE);
                            // Images, video and animated GIFs appear in the document row with a
                            // thumbnail in docIcon. Stickers are shown full size in staticImage.
                            if (!"Stickers".equals(type)) {
                                staticImage.setVisibility(View.GONE);
                                dynamicImage.setVisibility(View.GONE);
                                docLayout.setVisibility(View.VISIBLE);
                                docText.setText(fn);

                                if ("Images".equals(type)) {
                                    // ImageDecoder decodes on the calling thread, and a decode
                                    // failure falls through to the outer catch, leaving the row
                                    // partly bound.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        // Decode image file in API 28 and higher
                                        ImageDecoder.Source source = ImageDecoder.createSource(file);
                                        Drawable drawable = ImageDecoder.decodeDrawable(source);
                                        docIcon.setImageDrawable(drawable);
                                        // start animation if drawable is an AnimatedImageDrawable object
                                        if (drawable instanceof AnimatedImageDrawable) {
                                            ((AnimatedImageDrawable) drawable).start();
                                        }
                                    } else {
                                        // Fetch image file in API 27 and lower
                                        Glide.with(getContext())
                                                .load(file)
                                                .placeholder(R.mipmap.ic_launcher)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .thumbnail(0.5f)
                                                .into(docIcon);
                                    }
                                } else {
                                    //Video, gifs
                                    Bitmap bMap = GalleryHelper.videoThumbnail(path);
                                    // Video and animated GIF rows show the frame that
                                    // GalleryHelper extracts from the file at that path.
                                    docIcon.setImageBitmap(bMap);
                                }
                            } else {
                                // A sticker is decoded straight into the static image view and
                                // opens the media on tap.
                                staticImage.setVisibility(View.VISIBLE);
                                dynamicImage.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    // Decode image file in API 28 and higher

                                    ImageDecoder.Source source = ImageDecoder.createSource(file);
                                    Drawable drawable = ImageDecoder.decodeDrawable(source);
                                    staticImage.setImageDrawable(drawable);
                                    // start animation if drawable is an AnimatedImageDrawable object
                                    if (drawable instanceof AnimatedImageDrawable) {
                                        ((AnimatedImageDrawable) drawable).start();
                                    }
                                } else {
                                    // Fetch image file in API 27 and lower
                                    Glide.with(getContext())
                                            .load(file)
                                            .placeholder(R.mipmap.ic_launcher)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .thumbnail(0.5f)
                                            .into(staticImage);
                                }
                                staticImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (listener != null) {
                                                ((ChatScreen) listener).openMedia(position, type, file, path);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Set for every visual type, including stickers, whose document row is
                            // hidden.
                            docLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (listener != null) {
                                            ((ChatScreen) listener).openMedia(position, type, file, path);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // A name missing from the index is split again from the message; a .vcf
                        // file is then looked for in the backup's .Shared folder.
                        String fileName = chatMessage.message.split("\\(file attached\\)")[0].trim();
                        if (fileName.indexOf(".vcf") > 0) {
                            staticImage.setVisibility(View.GONE);
                            dynamicImage.setVisibility(View.GONE);
                            docLayout.setVisibility(View.VISIBLE);
                            Drawable popImg = getContext().getResources().getDrawable(R.drawable.ic_contact_theme);
                            docIcon.setImageDrawable(popImg);
                            docText.setText(fileName);
                            // With backup id "b1" and file "My Card.vcf", this gives
                            // "/ChatBin/.backup/.b1/.Shared/My Card.vcf" under public storage.
                            String cntPath = "/ChatBin/.backup/." + backupId + "/.Shared/" + fileName;
                            File cntcFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(cntPath)));
                            if (!cntcFile.exists()) {
                                // The second try encodes only spaces, as in "My%20Card.vcf". If
                                // neither file exists, the row's click listener is cleared, so a
                                // recycled row opens nothing.
                                cntPath = "/ChatBin/.backup/." + backupId + "/.Shared/" + fileName.replace(" ", "%20");
                                File encodedCntcFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(cntPath)));
                                if (encodedCntcFile.exists()) {
                                    docLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                if (listener != null) {
                                                    ((ChatScreen) listener).openMedia(position, "vcf", encodedCntcFile, "");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    docLayout.setOnClickListener(null);
                                }
                            } else {
                                docLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (listener != null) {
                                                ((ChatScreen) listener).openMedia(position, "vcf", cntcFile, "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Any other unindexed attachment shows its name with the doc icon and
                            // opens as "unknown" with an empty file and path.
                            fileName = chatMessage.message.split("\\(file attached\\)")[0].trim();
                            staticImage.setVisibility(View.GONE);
                            dynamicImage.setVisibility(View.GONE);
                            docLayout.setVisibility(View.VISIBLE);
                            docText.setText(fileName);
                            Drawable popImg = getContext().getResources().getDrawable(R.drawable.ic_type_doc);
                            docIcon.setImageDrawable(popImg);
                            docLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (listener != null) {
                                            ((ChatScreen) listener).openMedia(position, "unknown", new File(""), "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
                // Every left or right row also forwards taps on its text bubble as the "text"
                // kind.
                textContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            ((ChatScreen) listener).openMedia(position, "text", new File(""), "");
                        }
                    }
                });
                // isLorR is always true here. senderText is whichever label the branch above
                // selected.
                if (chatMessage.showSender && isLorR) {
                    senderText.setVisibility(View.VISIBLE);
                    senderText.setText(chatMessage.sender);
                } else {
                    senderText.setVisibility(View.GONE);
                }
                try {
                    // The time string is split at its first comma only, so "day, 10:45" shows
                    // "10:45". A string without a comma leaves the time view unchanged.
                    if (chatMessage.time.contains(",")) {
                        String[] dt = chatMessage.time.split(",", 2);
                        Objects.requireNonNull(dt[0]);
                        String time = dt[1].trim();
                        timeText.setText(time);
                    }
                } catch (Exception e) {
                    // A time parsing failure is only logged, and the rest of the row is still
                    // bound.
                    logger.log(MessageAdapter.class.getSimpleName() + ":: Line no." +
                            Thread.currentThread().getStackTrace()[2].getLineNumber() + "::" + e.toString());
                }

            }
            // Runs for every row, because each branch points messageText at a view. Web URLs in
            // the text become tappable links.
            messageText.setText(chatMessage.message);
            Linkify.addLinks(messageText, Linkify.WEB_URLS);
        } catch (Exception e) {
            // Logs with the class name and a line number from the stack, then returns the row as
            // far as it was bound.
            ErrorLogger.logException(e,
                    new StringBuilder().append(MessageAdapter.class.getSimpleName()).append(":: Line no.")
                            .append(Thread.currentThread().getStackTrace()[2].getLineNumber()).append("::"), logger);
        }
        return row;
    }

    /**
     * Adds to both lists, so getCount, which reads messages, and ArrayAdapter's own notification
     * stay in step.
     */
    public void add(ChatMessage object) {
        messages.add(object);
        super.add(object);
    }

    @Override
    public void add(Object object) {
        // Routes the untyped overload to the typed one. Passing anything other than a ChatMessage
        // throws ClassCastException.
        add((ChatMessage) object);
    }
}
