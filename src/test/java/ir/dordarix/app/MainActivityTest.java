/*
 * Robolectric tests of the main grid of two apps, plus the static helpers that the other test
 * classes reuse. Installed apps are faked in Robolectric's PackageManager and ActivityManager
 * before launchMain. A grid tap is then checked for where it leads: the info screen, the installed
 * app's Splash or the uninstall intent. Further tests check the cell text, font and icons, a
 * recycled adapter cell with its counter badge, uninstall mode toggled by remove_app, the storage
 * permission request and its refusal toast, and the help overlay shown only on the first start.
 */
package ir.dordarix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ir.dordarix.app.Activity.AppInfoActivity;
import ir.dordarix.app.Activity.MainActivity;
import ir.dordarix.app.Adapter.GridViewAdapter;
import ir.dordarix.app.Model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launchMain() {
        // setup() takes the activity through create, start and resume. The idle then runs work
        // posted to the main looper, so the grid is filled before callers read it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static GridView grid(MainActivity activity) {
        return activity.findViewById(R.id.saman_app_grid_view);
    }

    static void tap(MainActivity activity, int position) {
        GridView grid = grid(activity);
        // The position is passed as both position and id. The cell must already exist, since
        // getChildAt returns null for a position past the laid-out children.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static void install(String packageName, Drawable icon) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        // The package and its icon are registered in Robolectric's PackageManager. Callers do this
        // before launchMain so the grid sees the app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, icon);
    }

    static ActivityController<AppInfoActivity> openedInfoScreen(MainActivity activity) {
        // The intent is cleared from the queue after the check, so later getNextStartedActivity
        // calls see only new starts. The info activity is then built from this same intent, so
        // whatever the main screen put in it reaches that screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();
        ActivityController<AppInfoActivity> info = Robolectric.buildActivity(AppInfoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    private static void assertCell(GridView grid, int position, int name, int icon) {
        TextView text = grid.getChildAt(position).findViewById(R.id.grid_text);
        assertEquals(grid.getContext().getString(name), text.getText().toString());
        // The font is checked by the family name recorded when the typeface was loaded, here the
        // BYekan.ttf asset.
        assertEquals("BYekan.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
        ImageView image = grid.getChildAt(position).findViewById(R.id.grid_icon);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so the check
        // compares resource ids rather than images.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gridShowsBothAppsWithTheirNotInstalledIcons() {
        GridView grid = grid(launchMain());
        assertEquals(2, grid.getChildCount());
        assertCell(grid, 0, R.string.app_name_samanak, R.drawable.samanak_disable);
        assertCell(grid, 1, R.string.app_name_rss, R.drawable.icon_uninstalled_rss);
    }

    @Test
    public void installedAppShowsItsInstalledIcon() {
        // A plain colour drawable works as a marker: the cell must show this very object, which
        // shows that the app's own installed icon was used.
        ColorDrawable icon = new ColorDrawable(0xff1565c0);
        // This package name belongs to the app in cell 0. Cell 1 keeps its not-installed icon.
        install("com.samanpr.samanak", icon);
        GridView grid = grid(launchMain());
        ImageView image = grid.getChildAt(0).findViewById(R.id.grid_icon);
        assertEquals(icon, image.getDrawable());
        assertCell(grid, 1, R.string.app_name_rss, R.drawable.icon_uninstalled_rss);
    }

    /**
     * Builds a model with only a name and the installed flag, for feeding the adapter directly.
     */
    private static AppInfo app(MainActivity activity, int name, boolean installed) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(activity.getString(name));
        appInfo.setInstalled(installed);
        return appInfo;
    }

    @Test
    public void aRecycledCellShowsItsNewAppAndTheBadge() {
        MainActivity activity = launchMain();
        GridViewAdapter adapter = new GridViewAdapter(activity, Arrays.asList(
                app(activity, R.string.app_name_rss, false), app(activity, R.string.app_name_samanak, true)), false, 5);
        // Getting cell 1 with cell 0's view as the convertView checks that a reused view is
        // rebound to its new app. The adapter's last argument, 5, is the text the counter badge
        // must show.
        View cell = adapter.getView(1, adapter.getView(0, null, grid(activity)), grid(activity));

        assertEquals(activity.getString(R.string.app_name_samanak), ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
        TextView counter = cell.findViewById(R.id.counter);
        assertEquals("5", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
    }

    @Test
    public void tappingANotInstalledAppOpensItsInfoScreenWithItsScreenshots() {
        // Each row holds the name, description and version string resources, then the expected
        // screenshot count: 3 for the first app, 2 for the second.
        int[][] apps = {{R.string.app_name_samanak, R.string.samanak_app_info, R.string.version_code_samanak, 3},
                {R.string.app_name_rss, R.string.rss_app_info, R.string.version_code_rss, 2}};
        for (int position = 0; position < apps.length; position++) {
            MainActivity activity = launchMain();
            tap(activity, position);
            AppInfoActivity info = openedInfoScreen(activity).get();
            assertEquals(info.getString(apps[position][0]), ((TextView) info.findViewById(R.id.app_name_text_view)).getText().toString());
            assertEquals(info.getString(apps[position][1]), ((TextView) info.findViewById(R.id.description_text_view)).getText().toString());
            assertEquals(info.getString(apps[position][2]), ((TextView) info.findViewById(R.id.app_version)).getText().toString());
            assertEquals(info.getString(R.string.download), ((TextView) info.findViewById(R.id.install_button)).getText().toString());
            // The RecyclerView adds one child per adapter item, so the child count equals the
            // number of screenshots bound.
            assertEquals(apps[position][3], ((RecyclerView) info.findViewById(R.id.app_image_recycler_view)).getChildCount());
        }
    }

    @Test
    public void tappingAnInstalledAppStopsItsProcessAndStartsItsMainActivity() {
        install("com.samanpr.samanak", new ColorDrawable(0xff1565c0));
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The app is marked both installed and running. The tap must then kill its background
        // process before it starts the app's Splash activity.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.samanpr.samanak", 1234, null)));
        MainActivity activity = launchMain();
        tap(activity, 0);

        // Robolectric's ActivityManager records the package last passed to
        // killBackgroundProcesses.
        assertEquals("com.samanpr.samanak", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(new ComponentName("com.samanpr.samanak", "com.samanpr.samanak.activities.Splash"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private static int uninstallIconVisibility(MainActivity activity, int position) {
        return grid(activity).getChildAt(position).findViewById(R.id.uninstall_icon).getVisibility();
    }

    @Test
    public void uninstallModeMarksInstalledAppsAndUninstallsThem() {
        install("com.samanpr.samanak", new ColorDrawable(0xff1565c0));
        MainActivity activity = launchMain();
        // The first click on remove_app enters uninstall mode. Only the installed app's cell may
        // then show the uninstall icon.
        activity.findViewById(R.id.remove_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, uninstallIconVisibility(activity, 0));
        assertEquals(View.INVISIBLE, uninstallIconVisibility(activity, 1));

        tap(activity, 0);
        // In uninstall mode, tapping the installed app asks the system to delete it through a
        // package: URI.
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.samanpr.samanak"), delete.getData());
        // A not-installed app still opens its info screen in uninstall mode. openedInfoScreen also
        // clears that intent from the queue.
        tap(activity, 1);
        openedInfoScreen(activity);

        // A second click leaves uninstall mode. The icon hides, and a tap launches the installed
        // app again.
        activity.findViewById(R.id.remove_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, uninstallIconVisibility(activity, 0));
        tap(activity, 0);
        assertEquals("com.samanpr.samanak", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void storagePermissionIsRequestedAndARefusalIsToldOf() {
        MainActivity activity = launchMain();
        // launchMain alone triggers the request, which uses code 1 and asks only for write access
        // to external storage.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // No toast has been shown yet, so null here means a granted permission shows nothing. A
        // denial must then show the permission-required text.
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_required_text), ShadowToast.getTextOfLatestToast());
    }

    private static void assertHelp(MainActivity activity, int top, int down) {
        assertEquals(top, activity.findViewById(R.id.top_level_layout).getVisibility());
        assertEquals(down, activity.findViewById(R.id.down_level_layout).getVisibility());
    }

    private static void touch(MainActivity activity, int layout) {
        // One ACTION_DOWN at (10, 10), dispatched straight to the layout, is enough to move the
        // help to its next step.
        activity.findViewById(layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void firstStartShowsTheHelpAndLaterStartsDoNot() {
        MainActivity first = launchMain();
        // On the first start the lower help layer is shown and the grid is disabled. Touching it
        // shows the upper layer, and touching that hides both and enables the grid.
        assertHelp(first, View.INVISIBLE, View.VISIBLE);
        assertFalse(grid(first).isEnabled());
        touch(first, R.id.down_level_layout);
        assertHelp(first, View.VISIBLE, View.INVISIBLE);
        assertFalse(grid(first).isEnabled());
        touch(first, R.id.top_level_layout);
        assertHelp(first, View.INVISIBLE, View.INVISIBLE);
        assertTrue(grid(first).isEnabled());

        // The second launch in the same test must skip the help. The first start's state carries
        // over, so the grid is usable at once and a tap opens the info screen.
        MainActivity later = launchMain();
        assertHelp(later, View.INVISIBLE, View.INVISIBLE);
        assertTrue(grid(later).isEnabled());
        tap(later, 1);
        openedInfoScreen(later);
    }
}
