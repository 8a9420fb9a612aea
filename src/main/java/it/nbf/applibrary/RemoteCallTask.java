/*
 * Performs one form POST off the main thread and reports to the activity. doInBackground builds
 * the body, sends it and parses the reply. Any exception yields null with its text kept in error,
 * so onPostExecute reports success false.
 */
package it.nbf.applibrary;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Posts fun and its params, form-encoded, to the server named by the app's string resource url_server,
 * reads the XML reply and hands it to the activity, a RemoteCallListener, on the main thread.
 */
public class RemoteCallTask extends AsyncTask<Void, Void, Document> {

    private final Activity activity;
    private final String fun;
    private final ArrayList<RequestParam> params;
    private final String serverUrl;
    /**
     * Stays "" after success, so the listener never gets a null errore; after a failure it holds
     * e.toString(), such as a ConnectException's text.
     */
    private String error = "";

    public RemoteCallTask(Activity activity, String fun) {
        this(activity, fun, new ArrayList<RequestParam>());
    }

    public RemoteCallTask(Activity activity, String fun, ArrayList<RequestParam> params) {
        this.activity = activity;
        this.fun = fun;
        this.params = params;
        // getIdentifier gives 0 when the app has no url_server string, and getString(0) then
        // throws, so construction fails.
        this.serverUrl = activity.getString(activity.getResources().getIdentifier("url_server", "string", activity.getPackageName()));
    }

    @Override
    protected Document doInBackground(Void... unused) {
        try {
            // Example: fun "A B" with param x="1|2" makes the body fun=A+B&x=1%7C2.
            StringBuilder body = new StringBuilder("fun=").append(URLEncoder.encode(fun, "UTF-8"));
            for (RequestParam param : params) {
                body.append('&').append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // An error status such as 500 makes getInputStream throw, which ends in the catch
            // below.
            try (InputStream in = connection.getInputStream()) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            error = e.toString();
            return null;
        }
    }

    /**
     * Runs on the main thread. The activity must implement RemoteCallListener or the cast throws,
     * and fun comes back as callingfun.
     */
    @Override
    protected void onPostExecute(Document reply) {
        ((RemoteCallListener) activity).onProfileResponse(reply != null, reply, fun, error);
    }
}
