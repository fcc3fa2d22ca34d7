/*
 * Item click listener that ignores every click; the constructor takes a ProfileActivity but keeps
 * no reference to it.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import com.quavoza.cbbackup.activity.ProfileActivity;

public class EmptyProfileItemClickListener implements AdapterView.OnItemClickListener {
    public EmptyProfileItemClickListener(ProfileActivity activity) {
        // no operation
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
