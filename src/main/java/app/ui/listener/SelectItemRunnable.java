package app.ui.listener;

import com.quavoza.cbbackup.activity.ChatScreen;

public class SelectItemRunnable implements Runnable {
    public final ChatScreen screen;

    public SelectItemRunnable(final ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // screen.searchIndex must be a valid index into screen.searchResults, or get throws.
        System.out.println("position:" + screen.searchIndex);
        System.out.println("item:" + screen.searchResults.get(screen.searchIndex));
        screen.chatListView.clearFocus();
        screen.messageAdapter.notifyDataSetChanged();
        screen.chatListView.requestFocusFromTouch();
        // setSelection takes the value stored at searchResults[searchIndex], not the index itself.
        screen.chatListView.setSelection(screen.searchResults.get(screen.searchIndex));
    }
}
