/*
 * Runs the app's top screen: buttons that open the milk and diaper screens, pickers that open a
 * price graph for a previously recorded product, a bundled WebView page, a banner ad, two
 * scrolling notice lines and an occasional image popup. Each onStart fetches a notice page in the
 * background, copies the text and link of the divs it recognises into the message/url fields, and
 * then starts getPopup, which fetches a second page and may call getImageAsync to fill the popup
 * image. The tap listeners read those same fields later, so a link only works once a fetch has set
 * it. onCreate also requests notification permission, creates a notification channel, subscribes
 * to a push topic and reports the push token to a registry URL.
 */
package net.bralenex.namaeGoodsPrice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

import org.jsoup.Jsoup;

public class TopActivity extends TemplateActivity {
    private static final String SENDER_ID = "YOUR_SENDER_ID";
    private AdView adView;

    /**
     * Text and tap target of the first notice line. The background fetch in onStart writes them
     * and onPostExecute and messageTextViewListener read them; a fetch that finds no matching div
     * leaves the earlier value in place.
     */
    String message = "";
    String url = "";

    /**
     * Same pair for the second notice line, read by message2TextViewListener.
     */
    String message2 = "";
    String url2 = "";

    String oldregId = "";
    String unRegCheck = "";

    SqliteData sqliteData;
    /**
     * Rebuilt from SqliteData on each graph button tap just before its dialog is shown, so the
     * dialog listeners index the same list whose labels the user saw.
     */
    List diaperKindList;
    List milkKindList;
    Calendar cal;
    String appName = "namaeGoodsPrice";
    int page = 1;

    /**
     * Filled in getPopup's onPostExecute; popupLinkUrl is read again later when the popup image is
     * tapped.
     */
    String popupId = "";
    String popupImageUrl = "";
    String popupLinkUrl = "";

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AsyncTask クラスを事前に読み込ませる
        try {
            // Loading AsyncTask here makes its static initialisation run on the main thread before
            // any task is created. A missing class is silently ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        // レイアウト適用
        setContentView(R.layout.top);

        // WebView
        WebView appsWebView = (WebView)findViewById(R.id.appsWebView);
        // Loads a page bundled in the app's assets rather than a remote page.
        appsWebView.loadUrl("file:///android_asset/apps.html");
        appsWebView.setWebViewClient(new WebViewClient() {
            // Always returns true, so no link ever loads inside the WebView itself. A null URL is
            // swallowed, and any other URL is handed to an external viewer.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // リンクされているサイトへ遷移
                if(url == null){
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                // NEW_TASK together with MULTIPLE_TASK opens the target in its own task, separate
                // from this screen's back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });
        appsWebView.setVerticalScrollBarEnabled(false);
        // タッチイベント
        // 手抜き処理としてボタンがダウンされた状態のまま、移動をしないようにする。
        appsWebView.setOnTouchListener(new View.OnTouchListener() {
            // Works with m_downY to pin every later event of a gesture to the Y of its
            // ACTION_DOWN.
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        // For example, down at y=120 and then a move to y=300 is reported to the
                        // WebView as y=120, so only horizontal motion reaches it and the page
                        // cannot scroll vertically.
                        event.setLocation(event.getX(), m_downY);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        m_downY = event.getY();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the rewritten event to the WebView's own handling, so
                // taps and link clicks still work.
                return false;
            }
        });

        // ボタンイベント割り当て
        Button milkButton = (Button)findViewById(R.id.milkButton);
        milkButton.setOnClickListener(milkButtonListener);
        Button diaperButton = (Button)findViewById(R.id.diaperButton);
        diaperButton.setOnClickListener(diaperButtonListener);
        Button diaperGraphButton = (Button)findViewById(R.id.diaperGraphButton);
        diaperGraphButton.setOnClickListener(diaperGraphButtonListener);
        Button milkGraphButton = (Button)findViewById(R.id.milkGraphButton);
        milkGraphButton.setOnClickListener(milkGraphButtonListener);
        TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
        infoTextView.setOnClickListener(messageTextViewListener);
        TextView info2TextView = (TextView)findViewById(R.id.info2TextView);
        info2TextView.setOnClickListener(message2TextViewListener);

        // アドの表示
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The AdView from the layout is replaced by one built in code, so the ad unit and the size
        // from getAdSize() can be set before loading; an AdView needs both before loadAd. addView
        // appends the new view at the end of the parent's children.
        ViewGroup adViewParent = (ViewGroup) adView.getParent();
        adViewParent.removeView(adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adViewParent.addView(adView);
        // Loads the request built above into the new view; the old layout view is no longer used
        // after this point.
        adView.loadAd(adRequest);

        // The runtime notification permission exists only from API 33. The prompt is launched only
        // when the permission is missing and no rationale is due, and the result callback ignores
        // the answer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // registerForActivityResult must be called before the activity reaches
                    // STARTED, and registering it here in onCreate meets that rule.
                    @NonNull ActivityResultLauncher<String> requestPermissionLauncher =
                            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }

        // 8.0対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification Manager
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification Channel を生成
            NotificationChannel channel = new NotificationChannel("channelId","お知らせ", NotificationManager.IMPORTANCE_DEFAULT);
            // ロック画面での通知の設定
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // 通知音のオフ
            channel.setSound(null, null);
            // Notification Channel の設定
            manager.createNotificationChannel(channel);
        }
        // Topic subscription and token retrieval run on every onCreate, so the registry can
        // receive the same token more than once.
        FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed token fetch ends the callback here, and nothing is sent or saved.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                // The scheme prefix comes from the R.string.https resource and the query
                // parameters are appended by NetworkUtil.
                String url = getText(R.string.https).toString() + "push-registry.example/mapp/userPushRegist.htm?";
                try {
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("regId", token));
                    params.add(new BasicNameValuePair("appName", appName));
                    Log.v("regId", "regId POST!");
                    NetworkUtil networkUtil = new NetworkUtil();
                    // The token and appName are sent first. If this call throws, the catch below
                    // skips the preference update, so the saved token only changes after the
                    // request returned.
                    networkUtil.doGetHttp(url, params);
                    // 登録完了したIDを保存
                    SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                    // Stores the sent token as oldregId and clears unRegCheck under the app's
                    // preference file, using commit, which writes synchronously.
                    SharedPreferences.Editor edt = pref.edit();
                    edt.putString("oldregId", token);
                    edt.putString("unRegCheck", "");
                    edt.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();

        try{
            // message
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Void doInBackground(Void... params) {
                    String allString = "";
                    try {
                        // 表示文言を取得
                        HttpPost method = new HttpPost("https://www.notice-host.example/android/namaeGoodsPrice.html");
                        HttpClient client = HttpClients.createDefault();
                        // Any exception from the request onward, including parsing, abandons the
                        // rest of this block silently. The fields keep their previous values and
                        // getPopup is not started.
                        HttpResponse response = client.execute(method);

                        allString = EntityUtils.toString(response.getEntity(), "UTF-8");

                        org.jsoup.nodes.Element element;
                        org.jsoup.select.Elements elements;
                        // Every div in the page is checked by id. When several divs share an id,
                        // the last one in document order wins because each match overwrites the
                        // field.
                        org.jsoup.nodes.Document document = Jsoup.parse(allString);
                        // divを解析
                        elements = document.select("div");
                        if (elements.size() != 0) {
                            Iterator iter = elements.iterator();
                            while (iter.hasNext()) {
                                element = (org.jsoup.nodes.Element) iter.next();
                                if (element.id().equals("message")) {
                                    message = element.text();
                                    // Converts CRLF line breaks to plain newlines; text without
                                    // them passes through unchanged.
                                    message = message.replace("\r\n", "\n");
                                }else if(element.id().equals("url")){
                                    url = element.text();
                                }else if (element.id().equals("message2")) {
                                    message2 = element.text();
                                    message2 = message2.replace("\r\n", "\n");
                                }else if(element.id().equals("url2")){
                                    url2 = element.text();
                                }
                            }
                        }

                        // ポップアップ処理
                        getPopup();

                    }catch (Exception ex){
                    }
                    // Results come back through the fields, not the return value, which is why the
                    // generic result type is Void.
                    return null;
                }

                @Override
                protected void onPostExecute(Void dummy) {
                    // Runs on the main thread once the fetch finishes, whether or not it
                    // succeeded, and shows or hides each notice line based on the fields at that
                    // moment.
                    try{
                        FrameLayout messageFrameLayout = (FrameLayout)findViewById(R.id.messageFrameLayout);
                        TextViewMarquee infoTextView = (TextViewMarquee)findViewById(R.id.infoTextView);
                        // A null or empty message hides both the frame and the text, so no blank
                        // bar is left on screen.
                        if (message != null && message.length() != 0) {
                            // Focusable-in-touch-mode, a single line and MARQUEE ellipsizing
                            // together let a long notice scroll sideways instead of wrapping.
                            infoTextView.setFocusableInTouchMode(true);
                            infoTextView.setSingleLine();
                            infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            messageFrameLayout.setVisibility(View.VISIBLE);
                            infoTextView.setVisibility(View.VISIBLE);
                            infoTextView.setText(message);
                            // Alpha 170 of 255 gives a white background about 67% opaque, so the
                            // content behind it shows through slightly.
                            infoTextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
                        }else{
                            messageFrameLayout.setVisibility(View.GONE);
                            infoTextView.setVisibility(View.GONE);
                        }

                        FrameLayout message2FrameLayout = (FrameLayout)findViewById(R.id.message2FrameLayout);
                        TextViewMarquee info2TextView = (TextViewMarquee)findViewById(R.id.info2TextView);
                        // Same show-or-hide logic for the second notice line, driven by message2.
                        if (message2 != null && message2.length() != 0) {
                            info2TextView.setFocusableInTouchMode(true);
                            info2TextView.setSingleLine();
                            info2TextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            message2FrameLayout.setVisibility(View.VISIBLE);
                            info2TextView.setVisibility(View.VISIBLE);
                            info2TextView.setText(message2);
                            info2TextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
                        }else{
                            message2FrameLayout.setVisibility(View.GONE);
                            info2TextView.setVisibility(View.GONE);
                        }
                    }catch(Exception ex){

                    }
                }

            }.execute();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Y coordinate of the last ACTION_DOWN on the WebView; the touch listener substitutes it into
     * every later event of the gesture.
     */
    float m_downY;

    /**
     * Fetches the popup page and, when it names a popupId not seen before, overlays an image popup
     * on topFrameLayout. The id is remembered so that each id is shown at most once.
     */
    void getPopup() {
        // become ASYNC
        new AsyncTask<Void,Void,Void>(){
            // Stays null unless the request returns HTTP 200.
            String result;
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String URL="https://www.notice-host.example/popup/namaeGoodsPriceAndroid.html";

                    HttpGet method = new HttpGet(URL);
                    HttpClient client = HttpClients.createDefault();
                    HttpResponse response = client.execute(method);
                    // A non-200 status is turned into an exception that the empty catch absorbs,
                    // leaving result null for onPostExecute.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    } else {
                        throw new Exception("");
                    }
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void dummy) {
                // Parsing happens here on the main thread. Any exception while parsing is printed
                // and leaves presheckFlg true, so no popup is shown.
                SharedPreferences gettingPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);
                // True means "already seen or nothing to show"; only a new popupId sets it to
                // false.
                boolean presheckFlg = true;
                try {
                    org.jsoup.nodes.Element element;
                    org.jsoup.select.Elements elements;
                    org.jsoup.nodes.Document document = Jsoup.parse(result);
                    // divを解析
                    elements = document.select("div");
                    if(elements.size() != 0) {
                        Iterator iter = elements.iterator();
                        while (iter.hasNext()) {
                            element = (org.jsoup.nodes.Element) iter.next();
                            if (element.id().equals("popupId")) {
                                popupId = element.text();
                                // For example, with lastPopupId stored as "5", a page carrying "6"
                                // shows the popup and stores "6", while the next start that still
                                // reads "6" shows nothing. The id is stored before the popup is
                                // built, so a failure while building it still counts as seen.
                                if (!gettingPref.getString("lastPopupId", "").equals(popupId)) {
                                    presheckFlg = false;
                                    SharedPreferences.Editor edt = gettingPref.edit();
                                    edt.putString("lastPopupId", popupId);
                                    edt.commit();
                                }
                            } else if (element.id().equals("popupImageUrl")) {
                                popupImageUrl = element.text();
                            } else if (element.id().equals("popupLinkUrl")) {
                                popupLinkUrl = element.text();
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(!presheckFlg) {
                    // popup
                    try {
                        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent, so the root layout parameters of the popup
                        // layout are not applied until addView attaches it to topFrameLayout.
                        FrameLayout childLayout = (FrameLayout)inflater.inflate(R.layout.popup,null);
                        final ViewGroup topView = (FrameLayout)findViewById(R.id.topFrameLayout);
                        topView.addView(childLayout);
                        final ImageButton popupImageButton = (ImageButton) childLayout.findViewById(R.id.popupImageButton);
                        // The image arrives later from a separate background task, which also
                        // makes the button visible once the download finishes.
                        getImageAsync(popupImageUrl, popupImageButton);

                        // Fades the popup in from fully transparent to opaque over 300 ms.
                        android.view.animation.AlphaAnimation alphaAnimation  = new android.view.animation.AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(300);
                        childLayout.startAnimation(alphaAnimation);
                        topView.invalidate();

                        ImageButton popupCloseImageButton = (ImageButton) childLayout.findViewById(R.id.popupCloseImageButton);
                        popupCloseImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing only removes this overlay. lastPopupId is already saved,
                                // so the same popup does not come back on the next start.
                                topView.removeView(childLayout);
                            }
                        });

                        popupImageButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // A missing or empty link makes the image inert instead of
                                // launching a view intent with an empty URI.
                                if (popupLinkUrl != null && popupLinkUrl.length() != 0) {
                                    Uri uri = Uri.parse(popupLinkUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Downloads imageUrl on a background thread and decodes it into a Bitmap, then sets it on
     * imageButton on the main thread.
     */
    public void getImageAsync(final String imageUrl, final ImageButton imageButton) {
        new AsyncTask<String, Integer, Bitmap>(){
            String result;
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap;
                try {
                    URL url = new URL(imageUrl);
                    // decodeStream returns null for data it cannot decode, and any exception while
                    // opening the URL also yields null.
                    bitmap = BitmapFactory.decodeStream(url.openStream());
                } catch (Exception e) {
                    bitmap = null;
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                try {
                    // The button is made visible even when the bitmap is null, in which case it
                    // shows no image.
                    imageButton.setImageBitmap(bitmap);
                    imageButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass pauses, and on resume it restarts after the
        // superclass, so the ad only runs while the activity is resumed.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Opens the diaper price graph for the row the user picked; which is the position in
     * diaperKindList, as built by diaperGraphButtonListener.
     */
    public class DiaperListDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialogInterface, int which) {
            Map map = (Map)diaperKindList.get(which);
            Intent intent = new Intent(TopActivity.this,InfoDiaperGraphActivity.class);
            // Passes maker, diaperType and size as strings, taken from the same map keys that
            // built the dialog label.
            intent.putExtra("maker", map.get("maker").toString());
            intent.putExtra("diaperType", map.get("diaperType").toString());
            intent.putExtra("size", map.get("size").toString());
            startActivity(intent);
        }
    }

    /**
     * Milk counterpart: looks up milkKindList by position and passes maker, milkType and size to
     * the milk graph screen.
     */
    public class MilkListDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialogInterface, int which) {
            Map map = (Map)milkKindList.get(which);
            Intent intent = new Intent(TopActivity.this,InfoMilkGraphActivity.class);
            intent.putExtra("maker", map.get("maker").toString());
            intent.putExtra("milkType", map.get("milkType").toString());
            intent.putExtra("size", map.get("size").toString());
            startActivity(intent);
        }
    }

    /**
     * Tap handler for the first notice line. It records the tap in Firebase Analytics and then
     * opens url outside the app.
     */
    View.OnClickListener messageTextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // url is empty until a fetch has found a "url" div, so taps before that do nothing and
            // nothing is logged.
            if(url == null || url.length() == 0)
                return;
            // タップを FirebaseAnalytics に記録
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
            // Logged as a SELECT_CONTENT event with item id "Message"; the second line logs
            // "Message2" so the two lines can be told apart.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        }
    };

    /**
     * Same flow as messageTextViewListener for the second notice line, using url2.
     */
    View.OnClickListener message2TextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(url2 == null || url2.length() == 0)
                return;

            // タップを FirebaseAnalytics に記録
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url2));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        }
    };

    View.OnClickListener milkButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the milk screen with no extras.
            Intent intent = new Intent(TopActivity.this,InfoMilkActivity.class);
            startActivity(intent);
        }
    };

    View.OnClickListener diaperButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the diaper screen with no extras.
            Intent intent = new Intent(TopActivity.this, InfoDiaperActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Loads the distinct diaper records from SqliteData into diaperKindList. It then either warns
     * that there is no history or lists them in a dialog whose choice DiaperListDialogListener
     * handles.
     */
    View.OnClickListener diaperGraphButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sqliteData = SqliteData.getInstance(TopActivity.this,getResources().getAssets());
            diaperKindList = sqliteData.diaperRecordKind();
            // 表示内容がなければ警告
            if(diaperKindList == null || diaperKindList.size() == 0){
                // A null or empty list shows a simple notice with an OK button instead of an empty
                // picker.
                new AlertDialog.Builder(TopActivity.this).setTitle("お知らせ").setMessage("履歴がありません").setPositiveButton("OK",null).show();
            }else{
                CharSequence[] charSequences =  new CharSequence[diaperKindList.size()];
                for(ListIterator iter = diaperKindList.listIterator(); iter.hasNext();){
                    Map kindMap = (Map)iter.next();
                    // After next(), nextIndex() is one past the returned element, so subtracting 1
                    // gives its position: the first map gives nextIndex()=1 and goes into slot 0.
                    // Each label is maker, type and size joined by spaces.
                    charSequences[iter.nextIndex() - 1] = kindMap.get("maker").toString() + " " + kindMap.get("diaperType").toString() + " " + kindMap.get("size").toString();
                }

                DiaperListDialogListener listener = new DiaperListDialogListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
                AlertDialog dialog;
                // Cancelable, so dismissing the dialog with back or an outside tap opens nothing.
                builder.setTitle("")
                        .setItems(charSequences, listener)
                        .setCancelable(true);
                dialog = builder.create();
                dialog.show();
            }
        }
    };

    View.OnClickListener milkGraphButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Milk counterpart of the diaper picker: it fills milkKindList and labels each row
            // with maker, milkType and size.
            sqliteData = SqliteData.getInstance(TopActivity.this,getResources().getAssets());
            milkKindList = sqliteData.milkRecordKind();
            // 表示内容がなければ警告
            if(milkKindList == null || milkKindList.size() == 0){
                new AlertDialog.Builder(TopActivity.this).setTitle("お知らせ").setMessage("履歴がありません").setPositiveButton("OK",null).show();
            }else{
                CharSequence[] charSequences =  new CharSequence[milkKindList.size()];
                for(ListIterator iter = milkKindList.listIterator(); iter.hasNext();){
                    Map kindMap = (Map)iter.next();
                    // Same position arithmetic as the diaper loop: nextIndex() minus 1 is the
                    // index of the map just returned.
                    charSequences[iter.nextIndex() - 1] = kindMap.get("maker").toString() + " " + kindMap.get("milkType").toString() + " " + kindMap.get("size").toString();
                }

                MilkListDialogListener listener = new MilkListDialogListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
                AlertDialog dialog;
                builder.setTitle("")
                        .setItems(charSequences, listener)
                        .setCancelable(true);
                dialog = builder.create();
                dialog.show();
            }
        }
    };

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("hoge");
        }
    };

}
