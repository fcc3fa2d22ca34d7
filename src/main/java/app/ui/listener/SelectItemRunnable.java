package app.ui.listener;

import com.quavoza.cbbackup.activity.ChatScreen;

public class SelectItemRunnable implements Runnable {
    public final ChatScreen screen;

    public SelectItemRunnable(final ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // screen.position must be a valid index into screen.list, or get throws.
        System.out.println("position:" + screen.position);
        System.out.println("item:" + screen.list.get(screen.position));
        screen.listView.clearFocus();
        screen.adapter.notifyDataSetChanged();
        screen.listView.requestFocusFromTouch();
        // setSelection takes the value stored at list[position], not position itself.
        screen.listView.setSelection(screen.list.get(screen.position));
    }
}
