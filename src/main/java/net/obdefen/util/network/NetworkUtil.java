package net.obdefen.util.network;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.util.List;

/**
 * Sends one GET request with URL-encoded parameters on a new thread each time doGetHttp is called.
 */
public class NetworkUtil implements Runnable {

    String url;

    /*HTTPGET*/
    public void doGetHttp(String url, List<NameValuePair> params) {
        // The caller runs on the main thread, so the request goes out on its own thread.
        this.url = url + URLEncodedUtils.format(params, "UTF-8");
        Thread t = new Thread(this);
        t.start();
    }

    /*run*/
    public void run() {
        // Any failure ends here silently, and the response is not read; the caller learns nothing
        // either way.
        try {
            /*リクエストクライアント作成*/
            HttpClient httpClient = HttpClients.createDefault();
            HttpGet get = new HttpGet(this.url);
            get.setHeader("ClientName", "myojiAndroid");
            httpClient.execute(get);
        } catch (Exception e) {
        }
    }
}
