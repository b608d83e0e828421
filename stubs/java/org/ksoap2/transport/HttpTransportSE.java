/*
 * Stand-in for kSOAP2's HTTP transport, which no registry here serves: posts the envelope to
 * its URL over HTTP and parses the answer into the envelope's bodyIn.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private final String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        // This stub accepts only a SoapSerializationEnvelope, and any other SoapEnvelope fails
        // this cast. kSOAP2's transport works with any SoapEnvelope.
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        String request = soapEnvelope.write();
        if (debug) {
            requestDump = request;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(response);
        } finally {
            connection.disconnect();
        }
        if (debug) {
            responseDump = response.toString(StandardCharsets.UTF_8.name());
        }
        soapEnvelope.parse(new ByteArrayInputStream(response.toByteArray()));
    }
}
