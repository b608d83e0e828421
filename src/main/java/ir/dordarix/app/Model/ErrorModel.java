package ir.dordarix.app.Model;

/**
 * This class holds the error of a request to server
 */
public class ErrorModel {

    /**
     * Both fields stay 0 and null until their setters are called.
     */
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
