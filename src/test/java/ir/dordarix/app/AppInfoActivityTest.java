/*
 * Robolectric tests of downloading from the app-info screen. Each test opens the main grid through
 * the MainActivityTest helpers, taps an app, presses the install button, and then runs the queued
 * AsyncTask work by hand. Most tests run it against a local AppService on port 8080. Every
 * AsyncTask is captured in a list instead of being executed, so each test decides when, and how
 * much, background work runs. The tests then check the saved file, the installer intent, toasts,
 * the button and Invariants.isDownloading.
 */
package ir.dordarix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import appservice.AppService;
import ir.dordarix.app.Activity.AppInfoActivity;
import ir.dordarix.app.Activity.MainActivity;
import ir.dordarix.app.Utililty.Invariants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    /**
     * startService writes these fixed bytes as the served APK, and the download test compares the
     * saved file against them byte for byte.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 'a', 'p', 'k'};

    /**
     * A fresh folder for each test serves as the service's file root, so one test's APK never
     * reaches another test.
     */
    @Rule
    public TemporaryFolder apkFolder = new TemporaryFolder();
    private HttpServer service;
    /**
     * Tasks handed to the AsyncTask executor are kept here in submission order until
     * runBackgroundWork or a test removes them.
     */
    private final List<Runnable> backgroundWork = new ArrayList<>();

    @Before
    public void queueBackgroundWork() {
        // This must be set before any activity starts a task. Without it, tasks would go to the
        // normal executor, and a test could not stop between one step and the next.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
    }

    @After
    public void stopService() {
        // service is still null in tests that never call startService, such as the no-answer test.
        if (service != null) {
            // A delay of 0 stops the server without waiting for open exchanges, which frees port
            // 8080 for the next test.
            service.stop(0);
        }
    }

    private void startService() throws Exception {
        // AppService answers the address request with a URL ending in SamanakAndroid.apk, so the
        // APK is written under that name before the server starts.
        Files.write(apkFolder.getRoot().toPath().resolve("SamanakAndroid.apk"), APK);
        service = AppService.start(8080, apkFolder.getRoot().toPath());
    }

    /**
     * Cell 0 or 1 picks one of the two apps in the grid. The returned controller, not just the
     * activity, lets a test drive the lifecycle, as the pause test does.
     */
    private ActivityController<AppInfoActivity> tapDownload(int position) {
        MainActivity main = MainActivityTest.launchMain();
        MainActivityTest.tap(main, position);
        ActivityController<AppInfoActivity> info = MainActivityTest.openedInfoScreen(main);
        info.get().findViewById(R.id.install_button).performClick();
        return info;
    }

    private void runBackgroundWork() {
        // Runs one task at a time and idles the main looper after each. This lets a task's
        // completion on the main thread queue the next task (the address fetch, then the download)
        // before the loop checks the list again.
        while (!backgroundWork.isEmpty()) {
            backgroundWork.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertDownloadButtonBack(AppInfoActivity info) {
        TextView button = info.findViewById(R.id.install_button);
        assertEquals(info.getString(R.string.download), button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void downloadsTheServedApkAndHandsItToTheInstaller() throws Exception {
        startService();
        AppInfoActivity info = tapDownload(0).get();
        runBackgroundWork();

        // The app must save the download at this fixed path under external storage. The installer
        // intent must point at that same file.
        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/ir.dordarix/temp/temp.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(info.isFinishing());
    }

    @Test
    public void anApkTheServiceLacksShowsTheDownloadError() throws Exception {
        startService();
        // Only SamanakAndroid.apk is in the folder, so the test expects the second app's download
        // to fail with the download-error toast.
        AppInfoActivity info = tapDownload(1).get();
        runBackgroundWork();

        assertEquals(info.getString(R.string.error_download), ShadowToast.getTextOfLatestToast());
        assertDownloadButtonBack(info);
        assertFalse(info.isFinishing());
    }

    @Test
    public void noAnswerFromTheServiceBringsTheButtonBack() {
        // startService is not called, so nothing listens on port 8080 and the request fails. The
        // button must come back, and no installer may start.
        AppInfoActivity info = tapDownload(0).get();
        runBackgroundWork();

        assertDownloadButtonBack(info);
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void pauseWhileTheAddressIsFetchedBringsTheButtonBack() {
        ActivityController<AppInfoActivity> info = tapDownload(0);
        // The pause and resume happen before any queued task runs, so they land while the address
        // is still being fetched.
        info.pause().resume();
        runBackgroundWork();

        assertDownloadButtonBack(info.get());
        assertFalse(Invariants.isDownloading);
    }

    @Test
    public void backWhileDownloadingCancelsTheDownload() throws Exception {
        startService();
        AppInfoActivity info = tapDownload(0).get();
        // Runs only the first queued task and idles, which leaves exactly one task queued and the
        // download flag set. The back press then arrives in the middle of the download.
        backgroundWork.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backgroundWork.size());
        assertTrue(Invariants.isDownloading);

        // After Back and a full drain, the flag must be cleared and the wake lock released. No
        // installer may start, and the screen must finish.
        info.onBackPressed();
        runBackgroundWork();

        assertFalse(Invariants.isDownloading);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(info.isFinishing());
    }
}
