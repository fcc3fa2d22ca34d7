/*
 * Backs a list of other apps. getView fills a recycled row with an app's icon, name, description
 * and an open-or-install label. Each row's tap goes to openApp, which launches the installed
 * package or sends a view intent for its store page. A failure to start the activity is caught and
 * logged through ErrorLogger rather than thrown.
 */
package app.backup.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavoza.cbbackup.R;

import java.util.ArrayList;

import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import model.AppItem;

/**
 * Rows of OurOtherAppActivity. A tap on an installed app starts it; on any other app it opens the
 * app's store page.
 */
public class AppListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<AppItem> apps;
    public ExceptionLog logger;

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
        logger = new ExceptionLog(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field and the click listener are set again on each call; a
        // stale listener would open the app of an earlier position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_other_app, parent, false);
        }
        final AppItem app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.name);
        ((TextView) convertView.findViewById(R.id.app_description)).setText(app.description);
        ((TextView) convertView.findViewById(R.id.app_status)).setText(app.installed ? R.string.app_open : R.string.app_install);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(app);
            }
        });
        return convertView;
    }

    public void openApp(AppItem app) {
        try {
            Intent intent;
            if (app.installed) {
                intent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
            } else {
                // The app is not installed, so this view intent asks the system for an app that
                // handles the store URL.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // The tag uses the hosting screen's class name, not the adapter's, plus the line
            // number read from the stack frame at index 2.
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(context.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
    }
}
