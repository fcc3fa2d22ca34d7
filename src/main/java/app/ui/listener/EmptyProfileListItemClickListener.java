/*
 * Item click listener that ignores every click; the constructor accepts a ProfileActivity and
 * stores nothing from it.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import com.quavoza.cbbackup.activity.ProfileActivity;

public class EmptyProfileListItemClickListener implements AdapterView.OnItemClickListener {
    public EmptyProfileListItemClickListener(ProfileActivity activity) {
        // no operation
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }
}
