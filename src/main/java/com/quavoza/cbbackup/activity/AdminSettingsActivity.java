/*
 * Shows the settings_items string array as a plain list and starts one screen per tapped row,
 * chosen by the row's position.
 */
package com.quavoza.cbbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavoza.cbbackup.R;

/**
 * Settings, opened from MainActivity's menu: the way to the FAQ, Support and Our other apps
 * screens.
 */
public class AdminSettingsActivity extends AppCompatActivity {

    public ListView settingsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_settings);
        settingsList = findViewById(R.id.settingsList);
        settingsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_items)));
        // The rows follow settings_items: FAQ, Support, Our other apps.
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This array maps position to screen, so its order must match settings_items; a
                // fourth row would index past the end and throw.
                Class<?>[] screens = {FaqActivity.class, SupportActivity.class, OurOtherAppActivity.class};
                // Each tap starts a new screen on top, and this activity stays on the back stack.
                startActivity(new Intent(AdminSettingsActivity.this, screens[position]));
            }
        });
    }
}
