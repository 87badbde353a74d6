/*
 * Shows an about screen with a bundled HTML page in a WebView, a banner ad, and two buttons that
 * download privacy and terms text and show it in a dialog. Each button listener starts an
 * AsyncTask: onPreExecute shows a spinner on the UI thread, doInBackground fetches the text over
 * HTTP, and onPostExecute dismisses the spinner and shows either the text or a retry notice. One
 * spinner field is shared by both tasks. The ad view is created in onCreate and then paused,
 * resumed and destroyed along with the activity, so onCreate must have set it before those
 * callbacks run.
 */
package net.bralenex.namaeGoodsPrice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * このアプリについての画面クラス。 このアプリに関する情報・遷移が定義されている。
 *
 */
public class AboutActivity extends TemplateActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // About HTML読込
        String aboutHTML = "file:///android_asset/about.html"; // このアプリの情報
        // The page is read from the app's packaged assets, so this part of the screen needs no
        // network.
        WebView aboutWebView = (WebView) findViewById(R.id.aboutWebView);
        aboutWebView.loadUrl(aboutHTML);

        //プライバシーぼたん
        Button privacyButton = (Button) findViewById(R.id.privacyButton);
        // Both listeners are field initializers, which run when the activity is constructed and
        // before onCreate, so they are non-null here.
        privacyButton.setOnClickListener(privacyListener);

        //利用規約ぼたん
        Button termsButton = (Button) findViewById(R.id.termsButton);
        termsButton.setOnClickListener(termsListener);

        // Adを読み込む
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The AdView from the layout only serves to find its parent. It is removed, and a new
        // AdView built in code takes its place, added at the end of the same parent rather than at
        // the old view's index.
        ViewGroup vg = (ViewGroup) adView.getParent();
        vg.removeView(adView);
        //新しくAd Viewを生成する。
        adView = new AdView(this);
        // The unit id and the size are both set on the new view before the loadAd call below.
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        //AdSizeを定義する。
        AdSize adSize = getAdSize();
        //AdSizeをセットする。
        adView.setAdSize(adSize);
        //Viewに追加する。
        vg.addView(adView);
        //Ad Requestをロードする。
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * プライバシーボタンクリック時イベントリスナ
     *
     */
    View.OnClickListener privacyListener = new View.OnClickListener() {
        public void onClick(View v) {
            // プライバシーダイアログ表示
            showPrivacyDialog();
        }
    };

    /**
     * プライバシーダイアログ表示
     *
     */
    private void showPrivacyDialog()
    {
        // The task takes no input and publishes no progress; only the String result passes from
        // the background step to the UI step.
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                try {
                    //ProgressDialog インスタンス生成
                    progressDialog = new ProgressDialog(AboutActivity.this);
                    // タイトル設定
                    progressDialog.setTitle("読み込み中。");
                    // メッセージ 設定
                    progressDialog.setMessage("しばらくお待ち下さい…");
                    // プログレスダイアログの確定／不確定設定。
                    progressDialog.setIndeterminate(false);
                    // プログレスダイアログのスタイルを設定
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // スタイルを設定
                    // Any exception while building or showing the spinner is printed and
                    // swallowed, and the download still runs.
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected String doInBackground(String... params) {
                // The result stays null for a non-200 status or any exception, and onPostExecute
                // turns null into the retry notice.
                String result = null;
                try {
                    // URLConnection インスタンス生成
                    URL url = new URL("https://www.appmaker.example/privacy.txt");
                    // The request is a plain GET; getResponseCode below is what sends it and waits
                    // for the status.
                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                    //200の場合は接続確立
                    if(uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 本文を読み込む
                        InputStream in = uc.getInputStream();
                        InputStreamReader reader = new InputStreamReader(in);
                        StringBuilder sb = new StringBuilder();
                        // 読み込みバッファ
                        char[] buf = new char[1024];
                        // read returns -1 at end of stream, which ends the loop, and each chunk is
                        // appended. For example, a 2500-char body might arrive as 1024, 1024 and
                        // 452 chars before the -1.
                        for (int len = 0; (len = reader.read(buf)) >= 0; sb.append(buf, 0, len)) {
                        }
                        result = sb.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // ProgressDialog 終了
                    if (progressDialog != null) {
                        // The check matters only when no spinner was ever created. Otherwise the
                        // field holds whichever spinner was shown last by either task.
                        progressDialog.dismiss();
                    }
                    // The full downloaded text becomes the dialog message. A failed load shows a
                    // fixed notice instead, so the user always gets a dialog unless showing it
                    // throws.
                    if(result != null) {
                        // アラートダイアログ表示
                        AlertDialog.Builder ad = new AlertDialog.Builder(AboutActivity.this);
                        //タイトルバーを設定
                        ad.setTitle("個人情報保護に関する方針");
                        //メッセージを設定
                        ad.setMessage(result);
                        ad.setNeutralButton("OK", null);
                        AlertDialog alert = ad.show();
                        // Touches outside the dialog don't close it; the OK button, whose listener
                        // is null, just dismisses it.
                        alert.setCanceledOnTouchOutside(false);
                    }else{
                        // アラートダイアログ表示
                        AlertDialog.Builder ad = new AlertDialog.Builder(AboutActivity.this);
                        //タイトルバーを設定
                        ad.setTitle("お知らせ");
                        //メッセージを設定
                        ad.setMessage("読み込みできませんでした。再度お試しください。");
                        ad.setNeutralButton("OK", null);
                        AlertDialog alert = ad.show();
                        alert.setCanceledOnTouchOutside(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The thread pool lets this task run alongside other AsyncTasks instead of queuing behind
        // them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * 利用規約ボタンクリック時イベントリスナ
     *
     */
    View.OnClickListener termsListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 利用規約ダイアログ表示
            showTermsDialog();
        }
    };

    /**
     * 利用規約ダイアログ表示
     *
     */
    private void showTermsDialog()
    {
        // The flow matches the privacy loader, with a different URL and title, plus a placeholder
        // replacement on the downloaded text.
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                try {
                    //ProgressDialog インスタンス生成
                    progressDialog = new ProgressDialog(AboutActivity.this);
                    // タイトル設定
                    progressDialog.setTitle("読み込み中。");
                    // メッセージ 設定
                    progressDialog.setMessage("しばらくお待ち下さい…");
                    // プログレスダイアログの確定／不確定設定。
                    progressDialog.setIndeterminate(false);
                    // プログレスダイアログのスタイルを設定
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // スタイルを設定
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try {
                    // URLConnection インスタンス生成
                    URL url = new URL("https://www.appmaker.example/android/namaeGoodsPrice/terms.txt");
                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                    //200の場合は接続確立
                    if(uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 本文を読み込む
                        InputStream in = uc.getInputStream();
                        InputStreamReader reader = new InputStreamReader(in);
                        StringBuilder sb = new StringBuilder();
                        // 読み込みバッファ
                        char[] buf = new char[1024];
                        for (int len = 0; (len = reader.read(buf)) >= 0; sb.append(buf, 0, len)) {
                        }
                        // Every occurrence of the placeholder is replaced before the text reaches
                        // the dialog. A non-200 response skips this block, so the result stays
                        // null.
                        result = sb.toString();
                        // アプリ名を差し込む。
                        result = result.replace("&appName", "粉ミルク・おむつ値段比較");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // ProgressDialog 終了
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(result != null) {
                        // アラートダイアログ表示
                        AlertDialog.Builder ad = new AlertDialog.Builder(AboutActivity.this);
                        //タイトルバーを設定
                        ad.setTitle("利用規約");
                        //メッセージを設定
                        ad.setMessage(result);
                        ad.setNeutralButton("OK", null);
                        AlertDialog alert = ad.show();
                        alert.setCanceledOnTouchOutside(false);
                    }else{
                        // アラートダイアログ表示
                        AlertDialog.Builder ad = new AlertDialog.Builder(AboutActivity.this);
                        //タイトルバーを設定
                        ad.setTitle("お知らせ");
                        //メッセージを設定
                        ad.setMessage("読み込みできませんでした。再度お試しください。");
                        ad.setNeutralButton("OK", null);
                        AlertDialog alert = ad.show();
                        alert.setCanceledOnTouchOutside(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // This also uses the parallel pool, so a privacy load and a terms load can run at the same
        // time.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Assigned in each task's onPreExecute and dismissed in onPostExecute. It holds only the most
     * recently created spinner.
     */
    private ProgressDialog progressDialog;/*ダイアログ*/
    //以下、広告に関する定義。

    /*広告View*/
    private AdView adView;

    /*ポーズイベント*/
    @Override
    public void onPause(){
        // The ad is paused before the activity pauses; onResume resumes it only after
        // super.onResume.
        adView.pause();
        super.onPause();
    }

    /*レジュームイベント*/
    @Override
    public void onResume(){
        super.onResume();
        adView.resume();
    }

    /*デストロイイベント*/
    @Override
    public void onDestroy() {
        // Releases the ad view's resources before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
//以上、このアプリについて画面クラス。
