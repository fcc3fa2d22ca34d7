/*
 * Lists four related apps with an icon, a description and whether each is installed.
 * findInstalledPackages gathers the names of non-system packages, and buildAppList checks each
 * fixed package name against that set. onCreate and onResume both rebuild the set, the list and
 * the adapter, in that order, so the install state is read afresh each time the screen comes to
 * the foreground.
 */
package com.quavoza.cbbackup.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavoza.cbbackup.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.backup.adapter.AppListAdapter;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import model.AppItem;

public class OurOtherAppActivity extends AppCompatActivity {
    public ExceptionLog logger;
    public ListView appList;
    /**
     * Rebuilt before each buildAppList call, because buildAppList adds the names it checks to this
     * set.
     */
    public Set<String> installedPackageNames;
    public ArrayList<AppItem> apps;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_other_app);
        logger = new ExceptionLog(this);
        appList = findViewById(R.id.appList);
        installedPackageNames = findInstalledPackages();
        apps = buildAppList();
        AppListAdapter adapter = new AppListAdapter(this, apps);
        appList.setAdapter(adapter);
    }

    /**
     * On first start this runs right after onCreate, so the list is built twice. On later returns
     * it picks up installs or removals made in the meantime.
     */
    @Override
    public void onResume(){
        super.onResume();
        installedPackageNames = findInstalledPackages();
        apps = buildAppList();
        AppListAdapter adapter = new AppListAdapter(this, apps);
        appList.setAdapter(adapter);
    }
    public final ArrayList<AppItem> buildAppList(){
        ArrayList<AppItem> apps = new ArrayList<>();
        try {
            boolean isInstalled;

            // Note: It something just missing 1 app, first check if string is added with inverted !
            Drawable cotrackIcon = getResources().getDrawable(R.drawable.ic_cotrack);
            // Set.add returns false when the name is already present. If "com.cb.cotrack" is
            // installed, add returns false and isInstalled is true; if it is not, add returns true
            // and isInstalled is false. Each name is checked once, so the entries this adds do not
            // affect the later checks.
            isInstalled = !installedPackageNames.add("com.cb.cotrack");
            apps.add(new AppItem("Co-track", "com.cb.cotrack","Co tracker is a great tool to help you find vaccine slots in your area, It keep checking for the available slots automatically and notifies you the earliest", cotrackIcon, isInstalled));

            Drawable chatbinIcon = getResources().getDrawable(R.drawable.ic_chatbin);
            isInstalled = !installedPackageNames.add("com.example.chatbin");
            apps.add(new AppItem("Chat bin", "com.example.chatbin","Chat bin is parent application of CB gallery. Chat bin is great tool to recover deleted chat from many chatting applications, You can send WhatsApp message without saving the number, save status, recover deleted media and more.", chatbinIcon, isInstalled));

            Drawable cbFilesIcon = getResources().getDrawable(R.drawable.ic_cb_files);
            isInstalled = ! installedPackageNames.add("com.cb.cbfiles");
            apps.add(new AppItem("CB Files", "com.cb.cbfiles","CB files is a minimalistic file browser, It contains CB gallery to provide more features", cbFilesIcon, isInstalled));

            Drawable cbbackupIcon = getResources().getDrawable(R.drawable.ic_cbb);
            isInstalled = !installedPackageNames.add("com.example.cbbackup");
            apps.add(new AppItem("CB Backup", "com.example.cbbackup","You can save your entire WhatsApp chat here and delete it from WhatsApp and cloud so it can be safe within your mobile, you can export it whenever you want, delete it, and import it again, install to explore more", cbbackupIcon, isInstalled));
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(this.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
        return apps;
    }

    public final Set<String> findInstalledPackages(){

        Set<String> packageNames = new HashSet<>();
        try {
            PackageManager pm = getPackageManager();
            // Flags of 0 ask for no extra package details; only applicationInfo is read below.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo packageInfo = packs.get(i);
                // Only packages without the FLAG_SYSTEM bit are kept. A package whose
                // applicationInfo is missing throws, and the catch returns the names collected up
                // to that point.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    packageNames.add(packageInfo.applicationInfo.packageName);
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(this.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
        return packageNames;
    }
}
