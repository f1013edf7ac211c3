package com.fw.gps.xinmai.util;

import android.content.Context;

import com.fw.gps.xinmai.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call of a method of the GPS platform server: an HTTP GET of the server address (the
 * server_address setting) followed by the method name, with the parameters URL-encoded. The
 * answer's body goes to every listener, with the method name as tag and this call's id.
 */
public class WebService {

    public interface WebServiceListener {
        void onWebServiceReceive(String tag, int id, String response);
    }

    private final Context context;
    private final int id;
    private final String method;
    private final List<WebServiceListener> listeners = new ArrayList<WebServiceListener>();

    /** showProgress is kept for the callers' form: this version shows no progress. */
    public WebService(Context context, int id, Boolean showProgress, String method) {
        this.context = context;
        this.id = id;
        this.method = method;
    }

    public void addWebServiceListener(WebServiceListener listener) {
        listeners.add(listener);
    }

    /** Calls the server and the listeners on the calling thread. A failed call answers "". */
    public void SyncGet(HashMap<String, Object> param) {
        String response = "";
        try {
            StringBuilder url = new StringBuilder(context.getString(R.string.server_address)).append(method);
            char separator = '?';
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                response = body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (WebServiceListener listener : listeners) {
            listener.onWebServiceReceive(method, id, response);
        }
    }

    /** SyncGet on a new thread, which also calls the listeners. */
    public void SyncGetReturnByThread(final HashMap<String, Object> param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncGet(param);
            }
        }).start();
    }
}
