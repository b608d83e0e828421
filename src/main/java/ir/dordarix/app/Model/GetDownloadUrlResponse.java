/*
 * Holds the url text from a server reply, or an error model when the request failed.
 */
package ir.dordarix.app.Model;

/**
 * This class holds the download url received from server
 */
public class GetDownloadUrlResponse {

    private String url;
    private ErrorModel errorModel;

    /**
     * Replaces each occurrence of the fixed default apk name in the stored url with apkName, so
     * setUrl must be called first; a url without that name comes back unchanged.
     */
    public String getUrl(String apkName) {
        String appNameDefault = "SamanakAndroid.apk";
        return url.replace(appNameDefault, apkName);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ErrorModel getErrorModel() {
        return errorModel;
    }

    public void setErrorModel(ErrorModel errorModel) {
        this.errorModel = errorModel;
    }
}
