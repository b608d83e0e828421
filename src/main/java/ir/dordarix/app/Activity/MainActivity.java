/*
 * Home screen that shows two downloadable apps in a grid, marks which are installed, and lets the
 * user open, install or uninstall them. onResume scans the installed packages through
 * getSamanApplications, adds a not-installed catalog entry for each app it did not find, and binds
 * the list to GridViewAdapter. A tap launches an installed app, opens AppInfoActivity through
 * Invariants.selectedApp, or, in the uninstall mode toggled by the remove icon, sends an uninstall
 * request. On first run it shows a two-step tap-through instruction overlay, and at creation it
 * asks for the external-storage write permission that AppInfoActivity's download uses.
 */
package ir.dordarix.app.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.dordarix.app.Adapter.GridViewAdapter;
import ir.dordarix.app.Model.AppInfo;
import ir.dordarix.app.R;
import ir.dordarix.app.Utililty.Invariants;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ParentActivity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Decides what a grid tap does. It is paired with clickStatus, where true means the next tap
     * on the remove icon enters uninstall mode.
     */
    private Boolean isUninstallMode = false;
    private Context context;
    private GridView appGridView;
    private GridViewAdapter gridViewAdapter;
    private List<AppInfo> samanAppInfo;
    private ApplicationInfo tempSamanApp;
    private PackageManager packageManager;
    private AppInfoActivity appInfoDialog;
    private LinearLayout containerLayout;
    private boolean clickStatus = true;
    /**
     * Stays 0 in this class; it is passed to every GridViewAdapter it builds.
     */
    private int counter = 0;
    private ImageView removeAppImageView;
    private ImageView instruction_iv_top;
    private ImageView instruction_iv_down;
    private TextView instruction_title_top;
    private TextView instruction_title_down;
    private Animation animFadein_top;
    private Animation animFadein_down;
    private RelativeLayout topLevelLayout;
    private RelativeLayout downLevelLayout;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static int REQUEST_WRITE_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_with_help);
        context = this;
        requestPermission();
        appGridView = (GridView) findViewById(R.id.saman_app_grid_view);
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
        removeAppImageView = (ImageView) findViewById(R.id.remove_app);
        removeAppImageView.setOnClickListener(this);
        // Cleared on every creation so that AppInfoActivity does not restore a stale downloading
        // state.
        Invariants.isDownloading = false;
        topLevelLayout = (RelativeLayout) findViewById(R.id.top_level_layout);
        downLevelLayout = (RelativeLayout) findViewById(R.id.down_level_layout);
        instruction_iv_top = (ImageView) findViewById(R.id.instruction_iv_top);
        instruction_iv_down = (ImageView) findViewById(R.id.instruction_iv_down);
        instruction_title_top = (TextView) findViewById(R.id.instruction_title_top);
        instruction_title_down = (TextView) findViewById(R.id.instruction_title_down);
        // isFirstTime always disables the grid. It returns true when the app has run before, and
        // the grid is then re-enabled here at once. On first run the grid stays disabled until the
        // top instruction overlay is touched.
        if (isFirstTime()) {
            appGridView.setEnabled(true);
        }

    }

    /**
     * Rebuilds the list on every resume, so apps installed or removed since the last visit show
     * up.
     */
    @Override
    public void onResume() {
        samanAppInfo = getSamanApplications();

        // Catalog entry used when the app is not installed. Its download URL is
        // Invariants.serverIP followed by the APK file name resource.
        AppInfo appInfo = new AppInfo();

        appInfo.setAppName(getResources().getString(R.string.app_name_samanak));
        appInfo.setNotInstalledAppIcon(getResources().getDrawable(R.drawable.samanak_disable));
        appInfo.setInstalledAppIcon(getResources().getDrawable(R.drawable.installed_samanak_icon));
        appInfo.setDownloadURL(Invariants.serverIP + getResources().getString(R.string.samanak_apk_name));
        appInfo.setDescription(getResources().getString(R.string.samanak_app_info));
        appInfo.setInstalled(false);
        appInfo.setAppVersion(getResources().getString(R.string.version_code_samanak));
        appInfo.setApkName(getResources().getString(R.string.samanak_apk_name));

        AppInfo appInfoRss = new AppInfo();
        appInfoRss.setAppName(getResources().getString(R.string.app_name_rss));
        appInfoRss.setNotInstalledAppIcon(getResources().getDrawable(R.drawable.icon_uninstalled_rss));
        appInfoRss.setInstalledAppIcon(getResources().getDrawable(R.drawable.icon_installed_rss));
        appInfoRss.setDownloadURL(Invariants.serverIP + getResources().getString(R.string.rss_apk_name));
        appInfoRss.setDescription(getResources().getString(R.string.rss_app_info));
        appInfoRss.setInstalled(false);
        appInfoRss.setAppVersion(getResources().getString(R.string.version_code_rss));
        appInfoRss.setApkName(getResources().getString(R.string.rss_apk_name));

        // Installed entries are matched by display name. getSamanApplications gives them the same
        // name resources used here.
        boolean isinstalledSamanak = false;
        for (int i = 0; i < samanAppInfo.size(); i++) {
            if (samanAppInfo.get(i).getAppName().equals(getResources().getString(R.string.app_name_samanak))) {
                isinstalledSamanak = true;
                break;
            }
        }
        boolean isinstalledRss = false;
        for (int i = 0; i < samanAppInfo.size(); i++) {
            if (samanAppInfo.get(i).getAppName().equals(getResources().getString(R.string.app_name_rss))) {
                isinstalledRss = true;
                break;
            }
        }

        // Missing apps are appended after the installed ones, so installed apps come first in the
        // grid.
        if (!isinstalledSamanak) {
            samanAppInfo.add(appInfo);
        }

        if (!isinstalledRss) {
            samanAppInfo.add(appInfoRss);
        }


        // false builds the adapter in normal mode; onClick rebuilds it with true for uninstall
        // mode.
        gridViewAdapter = new GridViewAdapter(context, samanAppInfo, false, counter);
        appGridView.setAdapter(gridViewAdapter);

        appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In uninstall mode an installed app gets an ACTION_DELETE request with a
                // "package:" URI, and a missing one opens the details screen. In normal mode a
                // missing app opens the details screen and an installed one is launched.
                if (isUninstallMode) {
                    if (samanAppInfo.get(position).isInstalled()) {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(Uri.parse("package:" + samanAppInfo.get(position).getAppPackageName()));
                        context.startActivity(intent);
                    } else {
                        Invariants.selectedApp = samanAppInfo.get(position);
                        Intent intent = new Intent(context, AppInfoActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (!samanAppInfo.get(position).isInstalled()) {
                        Invariants.selectedApp = samanAppInfo.get(position);
                        Intent intent = new Intent(context, AppInfoActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        // Explicit component built from the package and the main activity name
                        // that getSamanApplications set.
                        intent.setClassName(samanAppInfo.get(position).getAppPackageName(), samanAppInfo.get(position).getMainActivity());
                        if (intent != null) {
                            // Stop any running instance of the target app before launching it
                            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> listOfProcesses = activityManager.getRunningAppProcesses();
                            // Any running process whose name contains the package name, including
                            // sub-processes with a suffix, triggers killBackgroundProcesses and
                            // restartPackage for that package before the launch.
                            for (ActivityManager.RunningAppProcessInfo process : listOfProcesses) {
                                if (process.processName.contains(samanAppInfo.get(position).getAppPackageName())) {
                                    activityManager.killBackgroundProcesses(samanAppInfo.get(position).getAppPackageName());
                                    activityManager.restartPackage(samanAppInfo.get(position).getAppPackageName());
                                }
                            }
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        super.onResume();

    }


    /**
     * Scans every installed app twice, once for each hard-coded package prefix, matching by
     * substring. Each match becomes an installed AppInfo with its package and main activity names,
     * so two packages matching one prefix give two entries. The first app's icon comes from the
     * package manager and the second's from a bundled drawable.
     */
    private List<AppInfo> getSamanApplications() {
        List<AppInfo> appInfoList = new ArrayList<>();
        packageManager = context.getPackageManager();
        List<ApplicationInfo> packages;
        packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contains("com.samanpr.samanak")) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(getResources().getString(R.string.app_name_samanak));
                appInfo.setInstalledAppIcon(packageManager.getApplicationIcon(packageInfo));
                appInfo.setInstalled(true);
                appInfo.setAppPackageName(packageInfo.packageName);
                if (appInfo.getAppName().contains(getResources().getString(R.string.app_name_samanak))) {
                    appInfo.setMainActivity("com.samanpr.samanak.activities.Splash");
                }
                appInfoList.add(appInfo);
            }
        }

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contains("ir.rssreader.app")) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(getResources().getString(R.string.app_name_rss));
                appInfo.setInstalledAppIcon(getResources().getDrawable(R.drawable.icon_installed_rss));
                appInfo.setInstalled(true);
                appInfo.setAppPackageName(packageInfo.packageName);
                Log.d("C", "C");
                if (appInfo.getAppName().contains(getResources().getString(R.string.app_name_rss))) {
                    appInfo.setMainActivity("ir.rssreader.app.MainActivity");
                }
                appInfoList.add(appInfo);
            }
        }
        return appInfoList;
    }

    /**
     * The remove icon flips between uninstall and normal mode, each time building a fresh adapter
     * with the matching mode flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remove_app:
                if (clickStatus) {
                    isUninstallMode = true;
                    gridViewAdapter = new GridViewAdapter(context, samanAppInfo, true, counter);
                    appGridView.setAdapter(gridViewAdapter);
                    clickStatus = false;
                } else {
                    isUninstallMode = false;
                    gridViewAdapter = new GridViewAdapter(context, samanAppInfo, false, counter);
                    appGridView.setAdapter(gridViewAdapter);
                    clickStatus = true;
                }
                break;

        }
    }


    /**
     * Leaving the screen resets to normal mode, so the flags agree with the normal-mode adapter
     * that onResume builds next time.
     */
    @Override
    public void onPause() {
        isUninstallMode = false;
        clickStatus = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks the system to kill any background processes of this app's own package.
        activityManager.killBackgroundProcesses(context.getPackageName());
        super.onPause();
    }


    /**
     * Reads "RanBefore" from the activity's private preferences, defaulting to false. If it is
     * false, it writes true with commit, which saves at once, so the overlay appears only once.
     * The bottom overlay shows first; touching it reveals the top one, and touching that hides
     * both and enables the grid. It returns the old value, so true means this is not the first
     * run. An exception is shown as a toast and still returns ranBefore.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        try {
            appGridView.setEnabled(false);

            animFadein_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            animFadein_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            animFadein_top.setAnimationListener(this);
            animFadein_down.setAnimationListener(this);
            if (!ranBefore) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("RanBefore", true);
                editor.commit();
                topLevelLayout.setVisibility(View.INVISIBLE);
                downLevelLayout.setVisibility(View.VISIBLE);
                instruction_iv_down.startAnimation(animFadein_down);
                instruction_title_down.startAnimation(animFadein_down);


                downLevelLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        downLevelLayout.setVisibility(View.INVISIBLE);
                        topLevelLayout.setVisibility(View.VISIBLE);
                        instruction_iv_top.startAnimation(animFadein_top);
                        instruction_title_top.startAnimation(animFadein_top);
                        // Returning false does not consume the touch, so views underneath still
                        // receive it.
                        return false;
                    }
                });

                topLevelLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        topLevelLayout.setVisibility(View.INVISIBLE);
                        downLevelLayout.setVisibility(View.INVISIBLE);
                        appGridView.setEnabled(true);
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "FirstTime: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return ranBefore;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * A grant does nothing. A denial, an empty result array (an interrupted request) or any other
     * request code shows the permission-required toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

        } else {
            Toast.makeText(context, getString(R.string.permission_required_text), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Runtime permission prompts exist only from API 23 (M). Earlier versions grant permissions at
     * install time, so the request is skipped there.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
    }
}
