/*
 * Asks a SOAP 1.1 web service, through ksoap2, for a download url and wraps the answer in a
 * GetDownloadUrlResponse. getUrl builds a request with no parameters for METHOD_NAME, sends it
 * with an empty SOAP action and hands the reply body to ScanSoapObject. doInBackground runs getUrl
 * on the AsyncTask worker thread, which keeps the network call off the main thread. Failures do
 * not throw; they come back as an error model with code -10 and a message from string resources.
 */
package ir.dordarix.app.Service;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import ir.dordarix.app.Model.ErrorModel;
import ir.dordarix.app.Model.GetDownloadUrlResponse;
import ir.dordarix.app.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * This service receives url from server.
 */
public class GetDownloadUrl extends AsyncTask<String, Void, Void> {

    private String NAMESPACE = "http://app-service.example/";
    private Context context;
    private String url = "http://app-service.example:8080/services/AppService?wsdl";
    private String METHOD_NAME = "getDordaRixDownloadUrl";

    public GetDownloadUrl(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        getUrl();
        return null;
    }

    /**
     * requests the download url of the application apk from server.
     */
    public GetDownloadUrlResponse getUrl() {
        String SOAP_ACTION = "";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        Log.d("Request", request.toString());

        envelope.setOutputSoapObject(request);
        Log.d("1", "1");
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
        Log.d("2", "2");
        // Debug mode makes ksoap2 keep requestDump and responseDump, which are logged below.
        androidHttpTransport.debug = true;
        Log.d("3", "3");
        try {
            // A transport failure is only logged here, and processing continues with whatever body
            // the envelope holds.
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (Exception e) {
            Log.d("Error", "Error");
        }
        GetDownloadUrlResponse downloadUrlResponse;
        try {
            Log.d("TAG", "HTTP REQUEST:\n" + androidHttpTransport.requestDump);
            Log.d("TAG", "HTTP RESPONSE:\n" + androidHttpTransport.responseDump);
            // A body that is not a SoapObject fails this cast and gives the no-connection error. A
            // null body passes the cast and reaches ScanSoapObject, whose own catch turns it into
            // the incorrect-response error.
            SoapObject response = (SoapObject) envelope.bodyIn;
            downloadUrlResponse = ScanSoapObject(response);
        } catch (Exception e) {
            downloadUrlResponse = new GetDownloadUrlResponse();
            ErrorModel errorModel = new ErrorModel();
            errorModel.setCode(-10);
            errorModel.setMessage(context.getString(R.string.no_connection_to_server));
            downloadUrlResponse.setErrorModel(errorModel);
        }
        return downloadUrlResponse;
    }

    /**
     * Analyze response from server and save result in get downloadURL responses class
     *
     * @param result soap object from server
     * @throws SQLException
     */
    private GetDownloadUrlResponse ScanSoapObject(SoapObject result) throws SQLException {
        GetDownloadUrlResponse downloadUrlResponse = null;
        try {
            // When the body has no properties, or its "return" value is null, this method returns
            // null rather than an error model, and getUrl passes that null on.
            if (result.getPropertyCount() > 0) {
                SoapPrimitive resp = (SoapPrimitive) result.getProperty("return");
                if (resp != null) {
                    downloadUrlResponse = new GetDownloadUrlResponse();
                    downloadUrlResponse.setUrl(resp.toString());
                    downloadUrlResponse.setErrorModel(null);
                }
            }
        } catch (Exception e) {
            downloadUrlResponse = new GetDownloadUrlResponse();
            ErrorModel errorModel = new ErrorModel();
            errorModel.setCode(-10);
            errorModel.setMessage(context.getString(R.string.incorrect_response_from_server));
            downloadUrlResponse.setErrorModel(errorModel);
        }

        return downloadUrlResponse;
    }
}
