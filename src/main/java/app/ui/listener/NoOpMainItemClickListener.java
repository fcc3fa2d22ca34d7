/*
 * Item click listener that does nothing on click; its constructor takes a MainActivity and keeps
 * no reference to it.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import com.quavoza.cbbackup.activity.MainActivity;

public class NoOpMainItemClickListener implements AdapterView.OnItemClickListener {
    public NoOpMainItemClickListener(MainActivity activity) {
        // no op
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
