/*
 * Records taps on link buttons and supplies shared screen behaviour: an action bar whose home icon
 * opens the top screen, an options menu that opens the how-to-use, preference and about screens,
 * and a banner ad size. buttonLinkClick starts a background task that either sends the tap to the
 * server through buttonLinkAccessUpdate when a network is connected, or writes it to the local
 * temporary table through SqliteData when none is. The task's post-execute step also writes the
 * tap to that table when the send did not return "success", so every unconfirmed tap is stored
 * locally once.
 */
package net.bralenex.namaeGoodsPrice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemplateActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ActionBarにホームアイコンボタンを追加
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_launcher);
		// Enabling the up indicator with the launcher icon makes a tap on it arrive as
		// android.R.id.home in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case starts a new activity over the current one; this activity is not finished
		// here.
		switch (item.getItemId()) {
		case R.id.menu_howtouse:
			Intent intent = new Intent(this, HowToUseActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_preference:
			Intent intent2 = new Intent(this, PreferenceActivity.class);
			startActivity(intent2);
			break;
		case R.id.menu_info:
			Intent intent3 = new Intent(this, AboutActivity.class);
			startActivity(intent3);
			break;
		case android.R.id.home:
			// ホームアイコン押下時はトップ画面へ遷移
			Intent intent4 = new Intent(this, TopActivity.class);
			startActivity(intent4);
			break;
		}
		// True is returned for every id, including ids no case matches.
		return true;
	}

	// ボタンリンク押下を記録（通信不可・失敗時は一時テーブルへ保存）
	public boolean buttonLinkClick(String buttonName){
		new AsyncTask<Void, Void, Void>() {
			String result = "";
			// The calendar is read when the task object is built, on the calling thread, so the
			// logged date is the click date even if the task runs later.
			Calendar cal = Calendar.getInstance();

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				// 通信可能かチェック
				ConnectivityManager mgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo info  = mgr.getActiveNetworkInfo();
				if(info != null && info.isConnected()) {
					// Calendar.MONTH is zero-based, hence the +1; parts are not zero-padded, so
					// month index 2 and day 5 give "-3-5" after the year.
					result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH) + 1)+"-"+cal.get(Calendar.DAY_OF_MONTH));
				} else {
					SqliteData.getInstance(TemplateActivity.this, getResources().getAssets()).insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
					// 一時テーブルへ保存済みのため、onPostExecuteでは保存しない
					result = "success";
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				// 通信結果が無い場合や失敗の場合
				if(result == null || !result.equals("success")){
					// Runs on the UI thread after doInBackground, only for a failed send. An offline
					// click was already saved there and result set to "success", so it is saved once.
					SqliteData.getInstance(TemplateActivity.this, getResources().getAssets()).insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
				}
			}
		}.execute();
		// Always false; the send and any local save finish later, inside the task.
		return false;
	}

	public String buttonLinkAccessUpdate(String buttonName, String accessDate){
		String responseStr;
		StringBuilder builder = new StringBuilder(100);
		// The host comes from the serverUrl string resource; the encoded query string is appended
		// after the '?'.
		builder.append("https://").append(getText(R.string.serverUrl)).append("/mapp/buttonLinkAccessUpdate.htm?");
		HttpGet request;
		// Android標準のHttpClientは使わない
		HttpClient httpClient;
		try {
			// 空枠を作る
			List<NameValuePair> params = new ArrayList<>();
			// 情報を詰め込む
			params.add(new BasicNameValuePair("appName", "namaeGoodsPrice"));
			params.add(new BasicNameValuePair("buttonName", buttonName));
			params.add(new BasicNameValuePair("accessDate", accessDate));
			// URLを作る
			String formUrl = URLEncodedUtils.format(params, "UTF-8");
			request = new HttpGet(builder.append(formUrl).toString());
			request.setHeader("ClientName","myojiAndroid");
			httpClient = HttpClients.createDefault();
			// サーバへアクセス
			HttpResponse response = httpClient.execute(request);
			// ステータスコードを取得
			int req = response.getStatusLine().getStatusCode();
			// 200以外は失敗処理
			if (req != HttpStatus.SC_OK) {
				// Throwing sends a non-200 status into the catch below, so the caller gets null
				// just as it does for a network error.
				throw new Exception("");
			}
			// The body is returned as is; buttonLinkClick counts only the exact text "success" as
			// a confirmed send.
			responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			return responseStr;
		} catch (Exception f) {
			return null;
		}
	}

	public AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// Converts the width from pixels to density-independent pixels and truncates it; for
		// example, 1080 px at density 3.0 gives 360.
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}


}
