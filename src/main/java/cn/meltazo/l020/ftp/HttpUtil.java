/*
 * Runs a single HTTP GET on a new background thread and hands the result to a HttpResponseHandler.
 * Each call ends in exactly one callback, and both callbacks run on that worker thread, not the UI
 * thread.
 */
package cn.meltazo.l020.ftp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * GETs url on a new thread; onSuccess gets the trimmed body of a 200 reply, anything else
     * calls onFailure. Both run on that thread.
     */
    public static void SendRequest_App(final String url, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each for connecting and for reading, so a dead server ends in
                    // onFailure instead of a stuck thread.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 leaves body null, which leads to onFailure.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] b = new byte[1024];
                        int n;
                        while ((n = in.read(b)) != -1) {
                            out.write(b, 0, n);
                        }
                        in.close();
                        // The body is decoded as UTF-8 whatever charset the server declares. An
                        // empty 200 reply becomes "" and still goes to onSuccess.
                        body = out.toString("UTF-8").trim();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (body != null) {
                    handler.onSuccess(body, url);
                } else {
                    handler.onFailure();
                }
            }
        }).start();
    }
}
