/*
 * Static fields that the activities read and write: the selected app, the isDownloading flag, the
 * last download-address response and the server base address.
 */
package ir.dordarix.app.Utililty;

import ir.dordarix.app.Model.AppInfo;
import ir.dordarix.app.Model.GetDownloadUrlResponse;

/**
 * state shared between the application activities
 */
public class Invariants {

    public static AppInfo selectedApp;
    public static boolean isDownloading = false;
    public static GetDownloadUrlResponse getDownloadUrlResponse;
    public static String serverIP = "http://app-service.example:8080/";
}
