/*
 * Sends an image and four text fields as a multipart HTTP POST on a new thread and lets the caller
 * block for the answer. doPostHttp stores the inputs in fields, clears the previous outcome and
 * starts a thread on run. run keeps either the response body or an error text and notifies.
 * getData waits on the same object until one of those is set. The fields are the only link between
 * the caller's thread and the worker, so getData must follow doPostHttp.
 */
package net.obdefen.util.network;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;

public class NetworkUtilPostImage implements Runnable {

    String url;
    File image;
    String deleteImage;
    String birthday;
    String userId;
    String page;
    String result = "";
    String errorMseg;
    String responseMesg;

    /*HTTPPOST*/
    public void doPostHttp(String url,
                           File image,
                           String deleteImage,
                           String birthday,
                           String userId,
                           String page
    ) {
        this.url = url;
        this.image = image;
        this.deleteImage = deleteImage;
        this.userId = userId;
        this.page = page;
        this.birthday = birthday;
        // Clearing both outcome fields makes a later getData wait for this post instead of
        // returning the previous one.
        this.errorMseg = null;
        this.responseMesg = null;

        Thread t = new Thread(this);
        t.start();
    }

    /*run*/
    public synchronized void run() {

        try {

            /*リクエストクライアント作成*/
            HttpClient httpClient = HttpClients.createDefault();
            /*ポスト設定*/
            HttpPost post = new HttpPost(this.url);
            post.setHeader("ClientName", "myojiAndroid");

            /*マルチパートフォームの作成*/
            MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
            multipartEntity.addPart("image", new FileBody(this.image));
            multipartEntity.addPart("userId", new StringBody(this.userId, Charset.forName("UTF-8")));
            multipartEntity.addPart("page", new StringBody(this.page, Charset.forName("UTF-8")));
            multipartEntity.addPart("birthday", new StringBody(this.birthday, Charset.forName("UTF-8")));
            multipartEntity.addPart("deleteImage", new StringBody(this.deleteImage, Charset.forName("UTF-8")));
            post.setEntity(multipartEntity.build());

            /*レスポンス取得*/
            HttpResponse response = httpClient.execute(post);
            // 通信が正常ではない場合など
            int status = response.getStatusLine().getStatusCode();
            // A non-200 status sets only the error text, for example "ERROR:HttpStatus:500", so
            // getData returns null.
            if (status != HttpStatus.SC_OK) {
                this.errorMseg = "ERROR:HttpStatus:" + status;
            } else {

                /*レスポンス文字列に変換*/
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                // The body is decoded with the platform default charset.
                this.responseMesg = os.toString();
                // A 200 body containing "ERROR" is kept in both fields, and getData still returns
                // it as the response.
                if(this.responseMesg.indexOf("ERROR") != -1) this.errorMseg = this.responseMesg;
            }
        } catch(Exception e) {
            // An exception sets only the error text, so getData returns null for a failed send
            // too.
            this.errorMseg = "ERROR:" + e;
        }
        // Wakes a thread blocked in getData once the outcome is kept, whether the post worked or
        // threw.
        this.notify();
    }

    /*結果を返す*/
    public synchronized String getData() {

        try {
            // Blocks until run has kept the post's outcome, also when it did so before this call.
            while (this.responseMesg == null && this.errorMseg == null) this.wait();
        } catch (InterruptedException e) { }

        // Only the response body is handed back; the error text stays in the field. An interrupt
        // ends the wait early and may return null.
        return this.responseMesg;
    }
}
