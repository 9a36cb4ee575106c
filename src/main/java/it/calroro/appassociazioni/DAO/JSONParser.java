/*
 * Sends one HTTP request to a web service and returns the whole response body as a UTF-8 string,
 * or null when any exception is caught or the status is not 200. The params are always
 * form-encoded, but the body is only written when method is 2 (POST). Any other method value
 * leaves the connection at its default GET with no body. MailFragment calls it from doInBackground
 * because it blocks until the full answer arrives or a 15-second timeout expires.
 */
package it.calroro.appassociazioni.DAO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Esegue le chiamate ai Web Service e ne restituisce la risposta come testo
 */
public class JSONParser {

    /**
     * Method 2 is a POST with the params form-encoded. Returns the response body, or null on any
     * failure (no answer, or an HTTP error status).
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            // Pairs are joined as name=value with '&' between them, and both sides are
            // URL-encoded; for example nome "A B" and email "a@b" give nome=A+B&email=a%40b.
            StringBuilder body = new StringBuilder();
            for (NameValuePair param : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (method == 2) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, even 201 or 204, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until end of stream and decodes as UTF-8 only at the end,
            // so a multi-byte character split across two chunks stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return response.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
