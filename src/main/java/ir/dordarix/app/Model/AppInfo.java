/*
 * Holds one application entry as plain mutable fields with getters and setters and no checks.
 * Every field starts as null except installed, which starts as false. GridViewAdapter reads the
 * name, the installed flag and the two icons to draw each grid cell, so those four should be
 * filled before the entry reaches that adapter.
 */
package ir.dordarix.app.Model;

import android.graphics.drawable.Drawable;

/**
 * App info used for showing application info
 * this class holds application important info such as status of installed applications
 * application name, installed/notInstalled icon, application package name,
 * mainActivity of the application, description, version,
 * downloadURL, and apk name
 */
public class AppInfo {

    /**
     * GridViewAdapter shows this as the cell label and compares it with a string resource to
     * decide which entry may show the count badge.
     */
    private String appName;
    private String appPackageName;
    /**
     * GridViewAdapter shows this icon when installed is true and notInstalledAppIcon otherwise, so
     * the icon for the current state must be set.
     */
    private Drawable installedAppIcon;
    private Drawable notInstalledAppIcon;
    /**
     * In GridViewAdapter this flag also decides whether the uninstall badge can appear and whether
     * the numeric badge can stay visible.
     */
    private boolean installed;
    private String mainActivity;
    private String description;
    private String downloadURL;
    private String appVersion;
    /**
     * This class only stores the value; GetDownloadUrlResponse.getUrl takes an apk file name to
     * put into the received url.
     */
    private String apkName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getInstalledAppIcon() {
        return installedAppIcon;
    }

    public void setInstalledAppIcon(Drawable installedAppIcon) {
        this.installedAppIcon = installedAppIcon;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public Drawable getNotInstalledAppIcon() {
        return notInstalledAppIcon;
    }

    public void setNotInstalledAppIcon(Drawable notInstalledAppIcon) {
        this.notInstalledAppIcon = notInstalledAppIcon;
    }

    public String getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(String mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
}
