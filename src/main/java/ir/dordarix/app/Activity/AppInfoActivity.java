/*
 * Shows the details of the app held in Invariants.selectedApp, then downloads its APK and starts
 * installing it. A tap on the install button starts AsyncGetDownloadUrlService, which fetches the
 * download-URL response in the background into Invariants.getDownloadUrlResponse. If that
 * succeeds, it starts InstallAPK with the URL for the app's APK name. InstallAPK streams the file
 * into a temp folder on external storage, reports the percent done to the progress bar, opens the
 * package installer and, on success, finishes the activity. The shared flag
 * Invariants.isDownloading carries the download state across onResume calls, and a wake lock is
 * held for the length of InstallAPK.
 */
package ir.dordarix.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.dordarix.app.Adapter.AppImageAdapter;
import ir.dordarix.app.Model.AppInfo;
import ir.dordarix.app.R;
import ir.dordarix.app.Service.GetDownloadUrl;
import ir.dordarix.app.Utililty.Invariants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AppInfoActivity extends ParentActivity {

    private TextView installButton;
    private ProgressBar progressDownloading;
    private TextView textProgressBar;
    private TextView descriptionTextView;
    private TextView appNameTextView;
    private ImageView appIconImageView;
    private TextView appVersion;
    private AppInfo appInfo;
    /**
     * Result codes that InstallAPK.doInBackground returns and that its onPostExecute switches on.
     */
    private static final int SERVER_ERROR = 1;
    private static final int NETWORK_ERROR = 2;
    private static final int CANCELLED = 3;
    private static final int SUCCESS = 4;
    private Context context;
    private AsyncGetDownloadUrlService asyncGetDownloadUrlService;
    private InstallAPK installAPK;
    /**
     * Set in InstallAPK.onPreExecute and released when that task either completes or is cancelled.
     */
    private PowerManager.WakeLock wl;
    private PowerManager pm;

    /**
     * Only inflates the layout; views are looked up and filled in onResume, so they are refreshed
     * every time the activity comes back to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info_dialog_layout);
    }

    /**
     * Puts the screen into its downloading state: the button becomes disabled and unclickable with
     * the downloading label, and the bar is shown. stopDownloading undoes each of these steps.
     */
    private void startDownloading() {
        installButton.setClickable(false);
        installButton.setEnabled(false);
        installButton.setText(context.getResources().getString(R.string.downloading));
        progressDownloading.setVisibility(View.VISIBLE);
    }

    /**
     * Precondition: Invariants.selectedApp must be set, as MainActivity does before starting this
     * screen. context is assigned here, before startDownloading or stopDownloading use it.
     */
    @Override
    protected void onResume() {

        appInfo = Invariants.selectedApp;
        context = this;
        installButton = (TextView) findViewById(R.id.install_button);
        appNameTextView = (TextView) findViewById(R.id.app_name_text_view);
        appIconImageView = (ImageView) findViewById(R.id.app_icon_image_view);
        descriptionTextView = (TextView) findViewById(R.id.description_text_view);
        progressDownloading = (ProgressBar) findViewById(R.id.number_progress_bar);
        appVersion = (TextView) findViewById(R.id.app_version);
        textProgressBar = (TextView) findViewById(R.id.text_progress_bar);

        // The bar starts hidden; the branch below shows it again if the shared flag says a
        // download is still running.
        progressDownloading.setVisibility(View.GONE);

        appNameTextView.setText(appInfo.getAppName());
        appIconImageView.setImageDrawable(appInfo.getInstalledAppIcon());
        descriptionTextView.setText(appInfo.getDescription());
        appVersion.setText(appInfo.getAppVersion());

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asyncGetDownloadUrlService = new AsyncGetDownloadUrlService();
                asyncGetDownloadUrlService.execute();
                // Set after execute so that a later onResume keeps the button disabled; the cancel
                // and finish paths of both tasks clear it.
                Invariants.isDownloading = true;
            }
        });

        // Restores the button state from the shared flag. A download begun by an earlier instance
        // of this screen therefore leaves the button disabled.
        if (Invariants.isDownloading) {
            startDownloading();
        } else {
            stopDownloading();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.app_image_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<Drawable> appDrawables = new ArrayList<>();
        // Screenshots are chosen by comparing the app name with string resources. Any other name
        // leaves the list empty, so the strip shows nothing.
        if (appInfo.getAppName().equals(getResources().getString(R.string.app_name_samanak))) {
            appDrawables.add(context.getResources().getDrawable(R.drawable.app_1));
            appDrawables.add(context.getResources().getDrawable(R.drawable.app_3));
            appDrawables.add(context.getResources().getDrawable(R.drawable.app_2));
        }
        if (appInfo.getAppName().equals(getResources().getString(R.string.app_name_rss))) {
            appDrawables.add(context.getResources().getDrawable(R.drawable.rss_1));
            appDrawables.add(context.getResources().getDrawable(R.drawable.rss_2));
        }
        AppImageAdapter appImageAdapter = new AppImageAdapter(appDrawables, context, new AppImageAdapter.OnAdapterItemListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recyclerView.setAdapter(appImageAdapter);
        super.onResume();
    }

    /**
     * Cancels only the URL lookup. Its onCancelled then clears the flag and resets the button; an
     * InstallAPK download keeps running while the activity is paused.
     */
    @Override
    protected void onPause() {
        if (asyncGetDownloadUrlService != null) {
            asyncGetDownloadUrlService.cancel(true);
        }
        super.onPause();
    }

    private void stopDownloading() {
        installButton.setClickable(true);
        installButton.setEnabled(true);
        installButton.setText(context.getResources().getString(R.string.download));
        progressDownloading.setVisibility(View.GONE);
    }


    /**
     * Cancels the download, pushes CANCELLED through publish and clears the flag. It then cancels
     * the lookup before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (installAPK != null) {
            installAPK.cancel(true);
            installAPK.publish(CANCELLED);
            Invariants.isDownloading = false;
        }
        if (asyncGetDownloadUrlService != null) {
            asyncGetDownloadUrlService.cancel(true);
        }
        super.onBackPressed();
    }

    /**
     * Returns "done" when the URL lookup succeeds and null when it throws; there is no other
     * result.
     */
    private class AsyncGetDownloadUrlService extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            startDownloading();
            // The bar is indeterminate because no size is known while the URL is being fetched.
            progressDownloading.setIndeterminate(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            GetDownloadUrl getDownloadUrl = new GetDownloadUrl(context);
            String result = null;
            try {
                // The response goes into the shared Invariants field rather than the task result,
                // so onPostExecute reads it back from there.
                Invariants.getDownloadUrlResponse = getDownloadUrl.getUrl();
                result = "done";
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a lookup that succeeded and was not cancelled goes on to start InstallAPK.
            if (!isCancelled()) {
                if (result != null) {
                    installAPK = new InstallAPK(context);
                    try {
                        // Any exception while resolving the APK's URL or starting the task clears
                        // the flag and returns the button to its idle state.
                        installAPK.execute(Invariants.getDownloadUrlResponse.getUrl(appInfo.getApkName()));
                    } catch (Exception e) {
                        Log.d("ErrorExecute", "ErrorExecute");
                        installAPK.cancel(true);
                        installAPK.publish(CANCELLED);
                        Invariants.isDownloading = false;
                        stopDownloading();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            Invariants.isDownloading = false;
            stopDownloading();
        }

        protected void onProgressUpdate(Integer... values) {
            progressDownloading.setMax(100);
            progressDownloading.setProgress(values[0]);
        }
    }

    /**
     * Its parameter is the APK URL, its progress values are percents from 0 to 100, and its result
     * is one of the status codes above.
     */
    public class InstallAPK extends AsyncTask<String, Integer, Integer> {
        private Context context;
        int status = 0;

        /**
         * Exposes the protected publishProgress so the outer activity can push a value into
         * onProgressUpdate.
         */
        public void publish(Integer args) {
            publishProgress(args);
        }

        /**
         * The download body below runs only while this is still null, that is, on the task's first
         * and only execution.
         */
        HttpURLConnection urlConnection;

        public InstallAPK(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            textProgressBar.setVisibility(View.VISIBLE);
            progressDownloading.setIndeterminate(false);
            try {
                // Keeps the screen dimmed but on during the download. A failure here is only
                // logged, and wl may then stay null.
                pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
                wl.acquire();
            } catch (Exception e) {
                Log.d("ExceptionAquire", e.getMessage());
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                if (urlConnection == null) {
                    Invariants.isDownloading = true;
                    publishProgress(0);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();
                    // HttpURLConnection gives -1 when the server sends no length, so progress is
                    // published only when the length is positive.
                    int fileLength = urlConnection.getContentLength();
                    File sdcard = Environment.getExternalStorageDirectory();
                    // Fixed target path under external storage. mkdirs creates any missing parent
                    // folders and does nothing if the folder already exists.
                    File myDir = new File(sdcard, "Android/data/ir.dordarix/temp");
                    myDir.mkdirs();
                    File outputFile = new File(myDir, "temp.apk");
                    // Removes an APK left by an earlier download before the new stream is written.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream is = urlConnection.getInputStream();
                    byte[] buffer = new byte[4096];
                    int len1 = 0;
                    long total = 0;
                    // Reads in 4096-byte chunks. Each chunk is added to total, and the percent is
                    // total*100/fileLength; for example, 2,048,000 of 4,096,000 bytes gives 50.
                    // total is a long, so total*100 does not overflow for large files.
                    while ((len1 = is.read(buffer)) != -1) {
                        // Cancellation is checked once per chunk; breaking out leaves a partly
                        // written file on disk.
                        if (isCancelled()) {
                            break;
                        } else {
                            total += len1;
                            if (fileLength > 0) {
                                int progress = (int) (total * 100 / fileLength);
                                publishProgress(progress);
                            }
                            fos.write(buffer, 0, len1);
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    // A zero content length is treated like cancellation. A length of -1 (unknown)
                    // still goes on to the install step.
                    if (isCancelled() || fileLength == 0) {
                        Invariants.isDownloading = false;
                        return CANCELLED;
                    } else {
                        // ACTION_VIEW with the package-archive MIME type and a file URI hands the
                        // APK to the system installer. FLAG_ACTIVITY_NEW_TASK allows the start
                        // from whatever Context was passed in.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(sdcard, "Android/data/ir.dordarix/temp/temp.apk");
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Invariants.isDownloading = false;
                        context.startActivity(intent);
                        return SUCCESS;
                    }

                }
            } catch (FileNotFoundException fnfe) {
                status = SERVER_ERROR;
                Log.e("File", "FileNotFoundException! " + fnfe);
                return SERVER_ERROR;
            } catch (Exception e) {
                Log.e("UpdateAPP", "Exception " + e);
                return SERVER_ERROR;
            }
            return null;
        }

        /**
         * Runs on the UI thread; besides the bar, it updates the percent label, such as "50%".
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDownloading.setIndeterminate(false);
            progressDownloading.setMax(100);
            progressDownloading.setProgress(values[0]);
            textProgressBar.setText(values[0] + "%");
        }

        /**
         * Every result resets the button. Both error codes show the same toast, and SUCCESS also
         * closes this screen. Afterwards the wake lock is released and the bar returns to its idle
         * look.
         */
        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case SERVER_ERROR:
                    stopDownloading();
                    Toast.makeText(context, context.getResources().getString(R.string.error_download), Toast.LENGTH_LONG).show();
                    break;
                case CANCELLED:
                    stopDownloading();
                    break;
                case SUCCESS:
                    stopDownloading();
                    finish();

                    break;
                case NETWORK_ERROR:
                    stopDownloading();
                    Toast.makeText(context, context.getResources().getString(R.string.error_download), Toast.LENGTH_LONG).show();
                    break;
            }
            try {
                // Wrapped in try because wl is null if acquiring it failed in onPreExecute.
                wl.release();
            } catch (Exception e) {
                Log.d("ExceptionRelease", e.getMessage());
            }
            progressDownloading.setIndeterminate(true);
            textProgressBar.setVisibility(View.INVISIBLE);
            super.onPostExecute(result);
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so the wake lock must be
         * released here too; onBackPressed resets the UI.
         */
        @Override
        protected void onCancelled(Integer result) {
            try {
                wl.release();
            } catch (Exception e) {
                Log.d("ExceptionRelease", e.getMessage());
            }
        }
    }
}
