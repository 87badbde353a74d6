/*
 * Shows the price history of one product, chosen by the maker, type and size passed in the Intent,
 * as a line chart of up to the last 20 purchases, with the details of one selected purchase shown
 * below it. onCreate reads the extras and sets up an asset-backed WebView, a DrawingView, an ad
 * banner, a periodic review prompt and the navigation buttons. DrawingView.onDraw reloads the
 * history from SqliteData on every redraw, fills the text views for the record at selectRecord and
 * plots the chart. Touching a column changes selectRecord and redraws. The delete dialog removes
 * the selected record by its sale date, resets selectRecord and redraws, so milkRecord and
 * selectRecord are state shared by the view, the listeners and the dialogs.
 */
package net.bralenex.namaeGoodsPrice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*************************************************************************************************************/
/**  商品情報-時系列のグラフタブ */
/*************************************************************************************************************/
public class InfoMilkGraphActivity extends TemplateActivity {
	// 日付、価格、平均価格との差額、メモ
	TextView dateTextView;
	TextView priceTextView;
	TextView differenceTextView;
	TextView memoTextView;
	
	/**
	 * Held as a plain View so that OkListener and DrawingView.onTouchEvent can call invalidate()
	 * to trigger a fresh onDraw, which rereads the history.
	 */
	View drawingView;
	
	// WebViewのタッチ開始時のY座標
	float m_downY;
	
	// 選択したレコード(開始時は0=一番新しいレコード、その後序々に値が大きくなるにしたがってレコードは古くなる)
	int selectRecord = 0;
	
	// データベースハンドラ
	SqliteData sqliteData;
	// ミルク価格の履歴
	List milkRecord;
	// 商品情報画面から受け継がれる値
	String maker, milkType, size;
	// 購入価格
	ArrayList<Integer> priceList;
	
	/**
	 * Replaced in onCreate by a newly built AdView; the pause, resume and destroy calls in the
	 * lifecycle methods act on that replacement.
	 */
	private AdView adView;
	
	/*************************************************************************************************************/
	/**  画面作成時の処理           */
	/*************************************************************************************************************/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_milk_graph);

		// The redirect to TopActivity applies only on a first creation, and it fires only when all
		// three extras are absent, so a single present extra is enough to continue.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			// 値の復元（再生成後もIntentの値は残るため、下で読み直す）
		} else {
			// 商品情報画面から受け継がれる値
			if ( getIntent().getExtras().get("maker") == null && getIntent().getExtras().get("milkType") == null && getIntent().getExtras().get("size") == null ){
				// Fatal Error
				Intent intent = new Intent(this, TopActivity.class);
				startActivity(intent);
				finish();
				return;	// 以降のコードを実行しない
			}
		}
		// These three values are the query key passed to SqliteData.milkRecord on every redraw,
		// and they also form the title.
		maker = getIntent().getExtras().getString("maker");
		milkType = getIntent().getExtras().getString("milkType");
		size = getIntent().getExtras().getString("size");
		
		// WebViewの初期化処理
		final WebView webView = (WebView) findViewById(R.id.appsWebView);
		// The local asset page is loaded here, and the client set next decides what happens to any
		// link the user follows from it.
		webView.loadUrl("file:///android_asset/apps.html");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ( url == null ) {    // 指定したURLが存在しない場合に(この処理はなくても良い)
					return true;
				}
				// Each non-null link is handed to the system as an ACTION_VIEW intent in a new
				// task, and returning true stops the WebView from navigating away from the asset
				// page.
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(i);
				return true;
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		// Touch events are reshaped before the WebView handles them: the Y of ACTION_DOWN is
		// stored, and each later move, up or cancel event is moved back to that Y.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// no break;
					
				case MotionEvent.ACTION_CANCEL:
					// no break;
					
				case MotionEvent.ACTION_MOVE:
					// Rewriting Y to m_downY cancels any vertical drag, so only horizontal motion
					// reaches the page; for example, a finger moving from y=40 to y=90 is reported
					// at y=40 throughout.
					event.setLocation(event.getX(), m_downY);
					break;
				}
				// Returning false passes the adjusted event on to the WebView's own handling, so
				// horizontal scrolling and link taps still work.
				return false;
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(maker + "(" + milkType + "," + size + ")");  // ミルク名
		
		// データベースハンドラと時系列描画View
		sqliteData = SqliteData.getInstance(this,getResources().getAssets());
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// DrawingView sizes itself in onMeasure and fetches its data in onDraw, so adding it here
		// is enough for the chart to appear once layout runs.
		drawingView = new DrawingView(this);
		linearLayout.addView(drawingView);
		drawingView.refreshDrawableState();
		drawingView.setBackgroundColor(Color.WHITE);
		// Forces software rendering for this view's canvas drawing.
		drawingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		
		// 日付、価格、平均価格との差額、メモ
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		priceTextView = (TextView) findViewById(R.id.priceTextView);
		differenceTextView = (TextView) findViewById(R.id.differenceTextView);
		memoTextView = (TextView) findViewById(R.id.memoTextView);

		/*************************************************************************************************************/
		/** AdViewのリロード機能 */
		/*************************************************************************************************************/
		adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The AdView from the layout is used only to find its parent. It is removed, and a new
		// AdView, with the size from getAdSize() and the unit id set in code, is appended as the
		// parent's last child before the request is loaded.
		ViewGroup vg = (ViewGroup)adView.getParent();
		vg.removeView(adView);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize) ;
		vg.addView(adView);
		adView.loadAd(adRequest);

		// 評価ダイアログ：２週間に一度（1209600秒）表示する
		SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = data.edit();
		long now = System.currentTimeMillis();
		// A stored value of 0 means no time has been saved yet, so the first launch only records
		// the current time and never prompts.
		if ( data.getLong("evalDialogTime", 0) == 0 ) {
			ed.putLong("evalDialogTime", now);  // 日時保存
			ed.commit();
		} else if ( data.getLong("evalDialogTime", 0) + (long)1209600000 < now ) {
			final ReviewManager manager = ReviewManagerFactory.create(this);
			// The review flow is asynchronous. launchReviewFlow runs only when requestReviewFlow
			// succeeds, and the empty completion callback ignores the outcome.
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					ReviewInfo reviewInfo = task.getResult();
					Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
					flow.addOnCompleteListener(task1 -> {
					});
				}
			});

			// The timestamp is reset as soon as the request starts, whether or not the review flow
			// later succeeds, so the next prompt is again at least 14 days away.
			ed.putLong("evalDialogTime", now);  // 日時保存
			ed.commit();
		}

		// リスナーの登録
		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		// Each listener is a field initialised along with the activity, so all of them already
		// exist when this registration runs.
		deleteButton.setOnClickListener(deleteListener);
		Button milkButton = (Button) findViewById(R.id.milkButton);
		milkButton.setOnClickListener(milkButtonListener);
		Button diaperButton = (Button) findViewById(R.id.diaperButton);
		diaperButton.setOnClickListener(diaperButtonListener);
		Button namaeVaccinationButton = (Button) findViewById(R.id.namaeVaccinationButton);
		namaeVaccinationButton.setOnClickListener(namaeVaccinationButtonListener);
		Button namaeBabyNotebookButton = (Button) findViewById(R.id.namaeBabyNotebookButton);
		namaeBabyNotebookButton.setOnClickListener(namaeBabyNotebookButtonListener);
		Button reviewButton = (Button) findViewById(R.id.reviewButton);
		reviewButton.setOnClickListener(reviewListener);
	}
	/*************************************************************************************************************/
	/**  画面がユーザから見えるようになった時の処理     */
	/*************************************************************************************************************/
	public void onStart() {
		super.onStart();
	}
	/*************************************************************************************************************/
	/**  画面がユーザから見えなくなった時の処理     */
	/*************************************************************************************************************/
	public void onStop() {
		super.onStop();
	}
	
	/*************************************************************************************************************/
	/**  ナメエ母子手帳への遷移のための確認メッセージ表示     */
	/*************************************************************************************************************/
	private void confirmMarketNamaeVaccination(){
		// Shown only when the companion app is not installed. Yes opens its store page through a
		// market URI, and No just dismisses the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.namae_vaccination_not_installed);
		alertDialog.setMessage(R.string.namae_vaccination_confirm_goto_market);
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.bralenex.namaeVaccination");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		alertDialog.setNegativeButton(R.string.no, null);
		alertDialog.create().show();
	}
	/*************************************************************************************************************/
	/**  ナメエ赤ちゃんノートへの遷移のための確認メッセージ表示     */
	/*************************************************************************************************************/
	private void confirmMarketNamaeBabyNotebook(){
		// Same pattern as confirmMarketNamaeVaccination, but for the other companion package.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.namae_baby_notebook_not_installed);
		alertDialog.setMessage(R.string.namae_baby_notebook_confirm_goto_market);
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.bralenex.namaeBabyNotebook");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		alertDialog.setNegativeButton(R.string.no, null);
		alertDialog.create().show();
	}

	/*************************************************************************************************************/
	/**  onPause時にAdViewをpause */
	/*************************************************************************************************************/
	@Override
	public void onPause() {
		// The ad is paused before super.onPause and resumed after super.onResume, so the two calls
		// mirror each other around the activity's own transitions.
		adView.pause();
		super.onPause();
		/* 他のアクティビティに遷移する際に自動的に呼び出される */

 	}

	/*************************************************************************************************************/
	/**  onResume時にAdViewをresume */
	/*************************************************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
		/* アクティビティが再表示される際に自動的に呼び出される */

	}

	/*************************************************************************************************************/
	/**  onDestroy時にAdViewをdestroy */
	/*************************************************************************************************************/
	@Override
	public void onDestroy() {
		// adView is null when onCreate returned early for missing values.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	/**********************************************************************************************************/
	/** 削除ボタン (deleteButton)  **/
	/**********************************************************************************************************/
	View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick(View v) {
            // Only asks for confirmation. The deletion itself runs in OkListener, which acts on
            // whichever record is selected when OK is pressed.
            new AlertDialog.Builder(InfoMilkGraphActivity.this)
                    .setTitle("履歴削除")
                    .setMessage("履歴を削除してもよろしいですか？")
                    .setPositiveButton("OK", new OkListener())
                    .setNegativeButton("キャンセル", null)
                    .show();
		}
	};

	/**********************************************************************************************************/
	/** ミルクボタン (milkButton)  **/
	/**********************************************************************************************************/
	View.OnClickListener milkButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Starts InfoMilkActivity with no extras or flags, stacking it above this screen.
			Intent intent = new Intent(InfoMilkGraphActivity.this, InfoMilkActivity.class);
			startActivity(intent);
		}
	};
	/**********************************************************************************************************/
	/** おむつボタン (diaperButton)  **/
	/**********************************************************************************************************/
	View.OnClickListener diaperButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same as the milk button, but opens InfoDiaperActivity.
			Intent intent = new Intent(InfoMilkGraphActivity.this, InfoDiaperActivity.class);
			startActivity(intent);
		}
	};
	
	/**********************************************************************************************************/
	/** ナメエ母子手帳ボタン (namaeVaccinationButton)  **/
	/**********************************************************************************************************/
	View.OnClickListener namaeVaccinationButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// getApplicationInfo serves only as an installed check: it throws
			// NameNotFoundException when the package is absent, which sends control to the store
			// dialog instead.
			PackageManager pm = getPackageManager();
			try {
				// ナメエ母子手帳がインストールされている場合
				pm.getApplicationInfo("net.bralenex.namaeVaccination", 0);
				// ナメエ母子手帳の表示
				Intent intent = new Intent();
				// The target activity is named explicitly and started in a new task, so it opens
				// outside this app's back stack.
				intent.setClassName("net.bralenex.namaeVaccination", "net.bralenex.namaeVaccination.TopActivity");  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);  
			    startActivity(intent);
			} catch (PackageManager.NameNotFoundException e) {
				// ナメエ母子手帳がインストールされていない場合
				confirmMarketNamaeVaccination();
			}
		}
	};
	
	/**********************************************************************************************************/
	/** ナメエ赤ちゃんノートボタン (namaeBabyNotebookButton)  **/
	/**********************************************************************************************************/
	View.OnClickListener namaeBabyNotebookButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same installed-check pattern as the vaccination button, applied to the other
			// companion package.
			PackageManager pm = getPackageManager();
			try {
				// ナメエ赤ちゃんノートがインストールされている場合
				pm.getApplicationInfo("net.bralenex.namaeBabyNotebook", 0);
				// ナメエ赤ちゃんノートの表示
				Intent intent = new Intent();
				intent.setClassName("net.bralenex.namaeBabyNotebook", "net.bralenex.namaeBabyNotebook.TopActivity");  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);  
			    startActivity(intent);
			} catch (PackageManager.NameNotFoundException e) {
				// ナメエ赤ちゃんノートがインストールされていない場合
				confirmMarketNamaeBabyNotebook();
			}
		}
	};

	/**********************************************************************************************************/
	/** レビューボタン (reviewButton)  **/
	/**********************************************************************************************************/
	View.OnClickListener reviewListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens this app's own store listing through a market URI.
			Uri uri = Uri.parse("market://details?id=net.bralenex.namaeGoodsPrice");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	/*************************************************************************************************************/
	/**  評価ダイアログ */
	/*************************************************************************************************************/
	public class EvalListener implements DialogInterface.OnClickListener { 
		/**
		 * Only the positive button opens the store listing; any other button does nothing.
		 */
		public void onClick(DialogInterface dialog, int which){
			if ( which == DialogInterface.BUTTON_POSITIVE){
				Uri uri = Uri.parse("market://details?id=net.bralenex.namaeGoodsPrice");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}
	
	/*************************************************************************************************************/
	/**  削除ダイアログ */
	/*************************************************************************************************************/
	public class OkListener implements DialogInterface.OnClickListener { 
		public void onClick(DialogInterface dialog, int which){
			if ( which == DialogInterface.BUTTON_POSITIVE){
				// 購入日
				Map milkRecordMap = (Map) milkRecord.get(selectRecord);
				// saleDate holds epoch milliseconds as text, and that value is the key passed to
				// deleteMilkRecord.
				long saleDate = Long.parseLong(milkRecordMap.get("saleDate").toString());
				// データベースから履歴を削除
				sqliteData.deleteMilkRecord(saleDate);
				// 履歴を削除しましたメッセージboxの表示
                new AlertDialog.Builder(InfoMilkGraphActivity.this)
                        .setTitle("履歴削除")
                        .setMessage("履歴を削除しました")
                        .setPositiveButton("OK", null)
                        .show();
				// Resetting to 0 before invalidating is needed because the list may shrink. Index
				// 0 is the one index that stays valid while any record remains, and if none
				// remain, onDraw closes the screen.
				selectRecord = 0;
				drawingView.invalidate();
			}
		}
	}
	
	/*************************************************************************************************************/
	/**  時系列グラフ-DrawingViewのクラス */
	/*************************************************************************************************************/
	public class DrawingView extends View {
		/**
		 * Scale from the 320-unit design width to real pixels. It is set in onDraw and read by
		 * onTouchEvent and drawLine, so it stays 0 until the first draw.
		 */
		float viewDensity = 0;
		
		public DrawingView(Context context) {
			super(context);
			setDrawingCacheEnabled(true);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// データベースから指定ミルクの履歴を取得　
			milkRecord = sqliteData.milkRecord(maker, milkType, size);
			// データベースから指定ミルクの履歴が0の場合
			if ( milkRecord == null || milkRecord.size() == 0 ){
				// With no history left there is nothing to show, so the screen closes, for example
				// right after the last record is deleted.
				finish();
			} else {
			
				//  画面サイズをpixels単位で取得し、横幅320を基準とした比率を取得
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				// 過去20回分のデータが入る
				// 1回分の横幅は12
				viewDensity = metrics.widthPixels/320f;
				float boxSide = viewDensity*12;
				
				// 縦軸の線を描くpaint
				Paint yAxisPaint = new Paint();
				yAxisPaint.setARGB(255, 0, 0, 0);
				yAxisPaint.setStyle(Paint.Style.STROKE);
				yAxisPaint.setStrokeWidth(viewDensity*2);
				// Plot area in design units: x runs from 50 to 300, and y runs from 30 at the top
				// to 130 at the bottom.
				canvas.drawLine(viewDensity*50, viewDensity*30, viewDensity*50, viewDensity*130, yAxisPaint);
				// 横軸の線を描くpaint
				Paint xAxisPaint = new Paint();
				xAxisPaint.setARGB(255, 0, 0, 0);
				xAxisPaint.setStyle(Paint.Style.STROKE);
				xAxisPaint.setStrokeWidth(viewDensity);
				
				// 下の横軸
				canvas.drawLine(viewDensity*50, viewDensity*130, viewDensity*300, viewDensity*130, xAxisPaint);
				// 上の横軸
				canvas.drawLine(viewDensity*50, viewDensity*30, viewDensity*300, viewDensity*30, xAxisPaint);
				
				// 選択枠線
				Paint selectRectPaint = new Paint();
				selectRectPaint.setARGB(255, 255, 240, 240);
				selectRectPaint.setStyle(Paint.Style.FILL);
				// Record i is centred at x = 50 + (20 - i) * 12, so index 0 sits at 290 and index
				// 20 at 50. The highlight spans 6 units on either side, the same band onTouchEvent
				// tests, and stays 1 unit inside the axes vertically.
				canvas.drawRect(new RectF(viewDensity*50 + (20 - selectRecord)*12 * viewDensity - viewDensity*6, viewDensity*31, viewDensity*50 + (20 - selectRecord)*12 * viewDensity + viewDensity*6, viewDensity*129), selectRectPaint);
				
				// 初期値はHashMap
				Map tmp = (Map) milkRecord.get(selectRecord);
				// saleDate is parsed from text as epoch milliseconds and formatted in the device's
				// default time zone.
				Date buyDate = new Date(Long.parseLong(tmp.get("saleDate").toString()));
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
				dateTextView.setText(formatter.format(buyDate));	// 日付
				priceTextView.setText(tmp.get("salePrice").toString() + "円");	// 価格
				memoTextView.setText(tmp.get("memo").toString());	// メモ
				
				// 選択したレコードの価格と平均価格との差より計算
				double price = Double.parseDouble(tmp.get("price").toString());
				// The gap is absolute and truncated to int: a sale of 1980 against 2000.0 gives 20
				// with the cheaper message. An exact match also takes the cheaper branch, because
				// the test is <=.
				int difference = (int)Math.abs(Double.parseDouble(tmp.get("salePrice").toString()) - price);	// 価格と平均価格との差
				String differenceString;	
				if ( Double.parseDouble(tmp.get("salePrice").toString()) <= price ) {
					differenceString = difference + "円平均価格より安いです。";
				} else {
					differenceString = difference + "円平均価格より高いです。";
				}
				differenceTextView.setText(differenceString);
				
				// 平均価格の線を描くpaint
				Paint average = new Paint();
				average.setARGB(255, 127, 127, 127);
				average.setStyle(Paint.Style.STROKE);
				average.setStrokeWidth(viewDensity*2);
				// 中央の横軸
				canvas.drawLine(viewDensity*50, viewDensity*80, viewDensity*300, viewDensity*80, average);
				
				// 1回ごとの目盛りの縦線を描く
				Paint linePaint = new Paint();
				linePaint.setARGB(255, 127, 127, 127);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(viewDensity);
				// Draws twenty short ticks at x = 50 + i*12 for i = 1 to 20, each 3 units tall and
				// rising from the lower axis.
				for ( int i = 1; i <= 20; i++ ) {
					// 横軸から真上に短い目盛り線を引く
					canvas.drawLine(viewDensity*50+i * boxSide, viewDensity*127, viewDensity*50+i * boxSide, viewDensity*130, linePaint);
				}
				
				// テキストpaintの作成,文字の大きさ、アンチエイリアスの設定
				Paint paintText = new Paint();
				paintText.setARGB(255, 0, 0, 0);
				paintText.setTextSize(viewDensity*8);
				paintText.setAntiAlias(true);
				// 下のラベル
				canvas.drawText("20回前", viewDensity*50, viewDensity*140, paintText);
				canvas.drawText("15回前", viewDensity*110, viewDensity*140, paintText);
				canvas.drawText("10回前", viewDensity*170, viewDensity*140, paintText);
				canvas.drawText("5回前", viewDensity*230, viewDensity*140, paintText);
				canvas.drawText("最新", viewDensity*285, viewDensity*140, paintText);
				canvas.drawText("(回)", viewDensity*305, viewDensity*130, paintText);
				
				// 値段の推移の凡例の線
				Paint maxPricePaint = new Paint();
				maxPricePaint.setARGB(255, 255, 0, 0);
				maxPricePaint.setStyle(Paint.Style.STROKE);
				maxPricePaint.setStrokeWidth(viewDensity*2);
				canvas.drawLine(viewDensity*200, viewDensity*155, viewDensity*230, viewDensity*155, maxPricePaint);
				// 値段の推移の凡例のテキスト
				Paint maxTextPaint = new Paint();
				maxTextPaint.setARGB(255, 0, 0, 0);
				maxTextPaint.setTextSize(viewDensity*8);
				maxTextPaint.setAntiAlias(true);
				canvas.drawText("値段の推移", viewDensity*235, viewDensity*160, maxTextPaint);
				
				// 一番左に表示する値段の取得
				Paint valuePaint = new Paint();
				valuePaint.setARGB(255, 0, 0, 0);
				valuePaint.setTextSize(viewDensity*8);
				valuePaint.setAntiAlias(true);
				// 平均の1.5倍の値段
				double priceThree = (Double.parseDouble(((Map) milkRecord.get(0)).get("price").toString()) * 3) / 2;
				canvas.drawText(Integer.toString((int)Math.ceil(priceThree)) + "円", viewDensity*15, viewDensity*35, valuePaint);
				// 平均の値段
				double price1 = Double.parseDouble(((Map) milkRecord.get(0)).get("price").toString());
				// The midline label truncates rather than rounds, so 1999.6 shows as 1999.
				canvas.drawText(Integer.toString((int)price1) + "円", viewDensity*15, viewDensity*80, valuePaint);
				canvas.drawText("(平均)", viewDensity*20, viewDensity*90, valuePaint);
				// 平均の1/2の値段
				double priceHalf = Double.parseDouble(((Map) milkRecord.get(0)).get("price").toString()) / 2;
				canvas.drawText(Integer.toString((int)Math.ceil(priceHalf)) + "円", viewDensity*15, viewDensity*130, valuePaint);
				// (円)
				canvas.drawText("(円)", viewDensity*43, viewDensity*22, valuePaint);
				
				// 高い、安い
				Paint upDownPaint = new Paint();
				upDownPaint.setARGB(255, 255, 0, 0);
				upDownPaint.setTextSize(viewDensity*8);
				upDownPaint.setAntiAlias(true);
				canvas.drawText("(高い↑)", viewDensity*18, viewDensity*43, upDownPaint);
				canvas.drawText("(安い↓)", viewDensity*18, viewDensity*120, upDownPaint);
				
				// 線を描画
				drawLine(boxSide, canvas);
				
				// 背景色を白色にする
				setDrawingCacheBackgroundColor(Color.WHITE);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 画面サイズをpixels単位で取得し、横幅320を基準とした比率を取得
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float ratio = metrics.widthPixels/320f;
			// Viewのサイズ320×170を写すViewのサイズにする
			int width = MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY);
			int height = MeasureSpec.makeMeasureSpec((int)(ratio*170), MeasureSpec.EXACTLY);
			super.onMeasure(width, height);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// どのレコードを選択したのかを調べる
			if(event.getAction()==MotionEvent.ACTION_DOWN) {
				// Only ACTION_DOWN selects. Each band is 12 units wide and open on the left,
				// closed on the right, so at most one index can match a given x.
				int cx = (int) event.getX();
				int cy = (int) event.getY();
				// Only indices present in milkRecord are tested, so a tap on an empty column
				// leaves the selection unchanged.
				for ( int i = 0; i < milkRecord.size(); i++ ) {
					// カラーリングする
					if ( cx > viewDensity*50 + (20 - i)*12 * viewDensity - viewDensity*6
							&& cx <= viewDensity*50 + (20 - i)*12 * viewDensity + viewDensity*6
							&& cy > viewDensity*30  && cy <= viewDensity*130 ) {
						selectRecord = i;
						// Invalidating makes onDraw move the highlight and refresh the text views
						// for the new index.
						drawingView.invalidate();
					}
				}
			}
			// Returning true claims every touch, including moves and ups that change nothing, so
			// the whole gesture stays with this view.
			return true;
		}
		
		/**********************************************************************************************************/
		/**  時系列グラフ-線を描画  **/
		/**********************************************************************************************************/
		public void drawLine (float side, Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setARGB(255, 255, 0, 0);
			paint.setStrokeWidth(viewDensity*2);
			
			// 線を引くベースとなる座標(最新の位置)
			float baseX = viewDensity*50 + viewDensity*240;
			
			// 範囲で推移を指定
			// 平均の値段
			double price = Double.parseDouble(((Map) milkRecord.get(0)).get("price").toString());
			// 平均の値段を境に高い、安いで分ける
			double priceThree = price * 3 / 2;
			// Sale prices are clamped to the 0.5x to 1.5x band so that every point stays inside
			// the plot area.
			double priceHalf = price / 2;
			
			double trans1 = Double.parseDouble(((Map) milkRecord.get(0)).get("salePrice").toString());
			// とりあえずの調整
			if ( trans1 > priceThree ) {
				trans1 = priceThree;
			} else if ( trans1 < priceHalf ) {
				trans1 = priceHalf;
			}
			
			// 最初の点を描く
			canvas.drawPoint(baseX, (float)(130 - ((trans1 - priceHalf) * 100/price)) * viewDensity, paint);
			
			// 線を描く たとえば20回前の線を描くのだとすればインクリメントで19の時を描くときは19との線を書いて19と18との線は19のときに書くときと同時に描く一つのループで20点の場合は19回線を描く
			for ( int j = 1; j < milkRecord.size(); j++ ){
				// Points use the thicker stroke and segments the thinner one, so the width is
				// switched twice within each pass.
				paint.setStrokeWidth(viewDensity*2);
				double trans2 = Double.parseDouble(((Map) milkRecord.get(j)).get("salePrice").toString());
				// とりあえずの調整
				if ( trans2 > priceThree ) {
					trans2 = priceThree;
				} else if ( trans2 < priceHalf ) {
					trans2 = priceHalf;
				}
				canvas.drawPoint(baseX - viewDensity*j*12, (float)(130 - ((trans2 - priceHalf) * 100/price)) * viewDensity, paint);
				paint.setStrokeWidth(viewDensity);
				// とりあえずの調整
				if ( trans1 > priceThree ) {
					trans1 = priceThree;
				} else if ( trans1 < priceHalf ) {
					trans1 = priceHalf;
				}
				canvas.drawLine(baseX - viewDensity*j*12, (float)(130 - ((trans2 - priceHalf) * 100/price)) * viewDensity, baseX - viewDensity*(j-1)*12, (float)(130 - ((trans1 - priceHalf) * 100/price)) * viewDensity, paint);
				trans1 = trans2;
			}
		}
	}
}
