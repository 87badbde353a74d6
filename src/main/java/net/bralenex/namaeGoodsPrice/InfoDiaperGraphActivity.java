/*
 * Shows the price history of one diaper product, chosen by the maker, type and size extras of the
 * launching Intent, as a line chart. Next to the chart it shows the details of one selected
 * purchase, an ad banner, a scrollable apps web page, and buttons to other screens and sister
 * apps. onCreate wires the views and listeners. The inner DrawingView re-reads the records from
 * SqliteData on every draw, plots them, and fills the date, price, difference and memo text views
 * for the record at selectRecord. Taps on the chart change selectRecord and trigger a redraw; the
 * delete dialog removes the selected record and redraws. Lifecycle callbacks forward pause, resume
 * and destroy to the AdView.
 */
package net.bralenex.namaeGoodsPrice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class InfoDiaperGraphActivity extends TemplateActivity{
	private AdView adView;
	SqliteData sqliteData;
	String maker, diaperType, size;
	/**
	 * List of Map rows from SqliteData, reloaded on every onDraw; index 0 is the newest record and
	 * is plotted at the right edge of the chart.
	 */
	List diaperRecord;
	/**
	 * Index into diaperRecord of the record whose column is highlighted and whose details fill the
	 * text views; reset to 0 after a delete.
	 */
	int selectRecord = 0;
	View drawingView;
	ArrayList<Integer> priceList;
	TextView dateTextView, priceTextView, differenceTextView, memoTextView;
	
	/**
	 * Y of the last ACTION_DOWN on the WebView, written on down and reused by later move and up
	 * events to cancel vertical movement.
	 */
	float m_downY;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_diaper_graph);

		if (savedInstanceState == null || savedInstanceState.isEmpty())
		{
			// The launch is treated as invalid only when all three extras are absent; any one
			// present lets setup continue.
			if (getIntent().getExtras().get("maker") == null
					&& getIntent().getExtras().get("diaperType") == null
					&& getIntent().getExtras().get("size") == null)
			{
				// アプリを介さずActivityが呼ばれた不正な状態
				startActivity(new Intent(this, TopActivity.class));
				finish();
				// Returning here skips the rest of setup, so no views, ads or listeners are set up
				// for this instance, which is finished.
				return;
			}
		}
		// 再生成時もIntentの値は残る
		maker = getIntent().getExtras().getString("maker");
		diaperType = getIntent().getExtras().getString("diaperType");
		size = getIntent().getExtras().getString("size");

		WebView webView = (WebView)findViewById(R.id.appsWebView);

		// HTMLファイルを読み込む
		webView.loadUrl("file:///android_asset/apps.html");

		webView.setWebViewClient(new WebViewClient()
		{
			// Returns true for every URL, so the WebView never navigates itself; non-null URLs are
			// handed to an ACTION_VIEW Intent in a new task, and a null URL is simply swallowed.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url != null)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
					return true;
				}
				return true;
			}
		});

		webView.setVerticalScrollBarEnabled(false);
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// タッチ情報を取得
				int action = event.getAction();

				// アクションモードに応じた処理
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
					m_downY = event.getY();
					break;
				case MotionEvent.ACTION_CANCEL:
					// 非常時（アプリの移行など）以外は呼ばれない
				case MotionEvent.ACTION_UP:
				// ACTION_CANCEL and ACTION_UP fall through to here, so all three have their Y
				// reset to the down position, leaving only horizontal motion for the WebView.
				case MotionEvent.ACTION_MOVE:
					// 縦方向の移動を打ち消す
					event.setLocation(event.getX(), m_downY);
					break;
				default:
					// 基本は何もせず帰る
					break;
				}

				// WebView側の処理も続けさせる
				return false;
			}
		});

		TextView textView = (TextView) findViewById(R.id.titleTextView);
		textView.setText(maker + "(" + diaperType + "," + size + ")");

		sqliteData = SqliteData.getInstance(this, getResources().getAssets());
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

		// The chart view is built in code and added to the layout; its size comes from its own
		// onMeasure, not from the layout.
		drawingView = new DrawingView(this);
		linearLayout.addView(drawingView);
		drawingView.refreshDrawableState();
		drawingView.setBackgroundColor(Color.WHITE);
		drawingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		dateTextView = (TextView) findViewById(R.id.dateTextView);
		priceTextView = (TextView) findViewById(R.id.priceTextView);
		differenceTextView = (TextView) findViewById(R.id.differenceTextView);
		memoTextView = (TextView) findViewById(R.id.memoTextView);

		// adView読み込み
		adView = (AdView) findViewById(R.id.adView);

		// 広告のリクエスト
		AdRequest adRequest = new AdRequest.Builder().build();

		// AdViewの作り直し
		ViewGroup rootView = (ViewGroup)adView.getParent();
		// The AdView from the layout is replaced by a new one in the same parent so its ad unit
		// and size can be set in code; the field now refers to the new instance, which onPause,
		// onResume and onDestroy use.
		rootView.removeView(adView);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		rootView.addView(adView);

		adView.loadAd(adRequest);

		// 評価ダイアログを表示
		SharedPreferences settings = getSharedPreferences(getText(
				R.string.prefs_name).toString(), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		long systemTime = System.currentTimeMillis();
		// A stored value of 0 means no time has been recorded yet, so the first visit only stores
		// the time and shows nothing.
		if (settings.getLong("evalDialogTime", 0) == 0)
		{
			// 初めての設定を記録
			editor.putLong("evalDialogTime", systemTime);
			editor.commit();
		}
		else
		{
			// 設定を記録したときから14日以上過ぎたら評価ダイアログを表示する
			if ((settings.getLong("evalDialogTime", 0)
					+ (1000 * 60 * 60 * 24 * 14)) < systemTime)
			{
				ReviewManager manager = ReviewManagerFactory.create(this);
				Task<ReviewInfo> request = manager.requestReviewFlow();
				// The outcome of the review flow is ignored; the Play review library decides
				// whether any dialog actually appears.
				request.addOnCompleteListener(task -> {
				    if (task.isSuccessful()) {
				        ReviewInfo reviewInfo = task.getResult();
				        Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
				        flow.addOnCompleteListener(t -> {});
				    } else {
				        // エラーだった場合は何もしない
				    }
				});
				// The timestamp is reset as soon as the request is started, not when it completes,
				// so the next attempt comes 14 days later whatever the outcome.
				editor.putLong("evalDialogTime", systemTime);
				editor.commit();
			}
		}

		// ボタンにリスナを登録
		((Button) findViewById(R.id.deleteButton))
				.setOnClickListener(deleteListener);
		((Button) findViewById(R.id.diaperButton))
				.setOnClickListener(diaperButtonListener);
		((Button) findViewById(R.id.milkButton))
				.setOnClickListener(milkButtonListener);
		((Button) findViewById(R.id.namaeVaccinationButton))
				.setOnClickListener(namaeVaccinationButtonListener);
		((Button) findViewById(R.id.namaeBabyNotebookButton))
				.setOnClickListener(namaeBabyNotebookButtonListener);
		((Button) findViewById(R.id.reviewButton))
				.setOnClickListener(reviewListener);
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
	 * Offers to open the store page of the vaccination app; used when launching that app fails
	 * because it is not installed.
	 */
	private void confirmMarketNamaeVaccination() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.namae_vaccination_not_installed);
		ad.setMessage(R.string.namae_vaccination_confirm_goto_market);
		ad.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Uri uri = Uri
								.parse("market://details?id=net.bralenex.namaeVaccination");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		ad.setNegativeButton(R.string.no, null);
		ad.create().show();
	}

	/**
	 * Same dialog as above, for the baby notebook app.
	 */
	private void confirmMarketNamaeBabyNotebook() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.namae_baby_notebook_not_installed);
		ad.setMessage(R.string.namae_baby_notebook_confirm_goto_market);
		ad.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Uri uri = Uri
								.parse("market://details?id=net.bralenex.namaeBabyNotebook");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		ad.setNegativeButton(R.string.no, null);
		ad.create().show();
	}

	/**
	 * The ad is paused before the activity pauses and resumed only after super.onResume.
	 */
	@Override
	public void onPause() {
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
		// The AdView is destroyed before the activity itself is torn down. It is null when onCreate
		// returned early for missing values.
		if (adView != null) adView.destroy();

		super.onDestroy();
	}

	/**
	 * Opens this app's store page only for the positive button; any other button does nothing.
	 */
	public class EvalListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				Uri uri = Uri.parse("market://details?id=net.bralenex.namaeGoodsPrice");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}

	/**
	 * Draws the chart in a 320-unit-wide coordinate space scaled by viewDensity, so the layout
	 * looks the same on any screen width.
	 */
	public class DrawingView extends View
	{
		/**
		 * Set in onDraw; onTouchEvent hit tests use the value from the most recent draw.
		 */
		float viewDensity = 0.0f;

		public DrawingView(Context context)
		{
			super(context);
			setDrawingCacheEnabled(true);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);

			// Re-querying on every draw makes the chart and text views reflect deletions as soon
			// as the view is invalidated.
			diaperRecord = sqliteData.diaperRecord(maker, diaperType, size);
			// An empty result finishes the activity, for example after the last record has been
			// deleted.
			if (diaperRecord == null || diaperRecord.size() == 0)
			{
				finish();
				return;
			}

			// 画面の解像度を得る
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// For example, a 1080 px wide screen gives 3.375, so the Y axis at 50 units lies at
			// 168.75 px.
			viewDensity = metrics.widthPixels / 320.0f;

			// 目盛線用(ピッチ12px)
			float pitch = 12 * viewDensity;

			// 縦軸を描く
			Paint paintAxisY = new Paint();
			paintAxisY.setARGB(0xff, 0, 0, 0);
			paintAxisY.setStyle(Paint.Style.STROKE);
			paintAxisY.setStrokeWidth(2.0f * viewDensity);
			canvas.drawLine(50 * viewDensity, 30 * viewDensity,
					50 * viewDensity, 130 * viewDensity, paintAxisY);

			// 横軸を描く
			Paint paintAxisX = new Paint();
			paintAxisX.setARGB(0xff, 0, 0, 0);
			paintAxisX.setStyle(Paint.Style.STROKE);
			paintAxisX.setStrokeWidth(1.0f * viewDensity);
			canvas.drawLine(50 * viewDensity, 130 * viewDensity, 300
					* viewDensity, 130 * viewDensity, paintAxisX);
			canvas.drawLine(50 * viewDensity, 30 * viewDensity, 300
					* viewDensity, 30 * viewDensity, paintAxisX);

			// 選択しているデータの縦塗り
			Paint paintLineV = new Paint();
			paintLineV.setARGB(0xff, 0xff, 0xf0, 0xf0);
			paintLineV.setStyle(Paint.Style.FILL);
			// The highlight is a 12-unit-wide column centred on the record's x, 50 + (20 -
			// selectRecord) * 12; for selectRecord 0 that is 284 to 296 around the newest point at
			// 290, kept one unit inside the top and bottom lines.
			RectF rec = new RectF(50 * viewDensity
					+ (20 - selectRecord) * 12 * viewDensity - 6 * viewDensity,
					31 * viewDensity, 50 * viewDensity
							+ (20 - selectRecord) * 12 * viewDensity + 6
							* viewDensity, 129 * viewDensity);
			canvas.drawRect(rec, paintLineV);

			Map diaperInfo = ((Map) diaperRecord.get(selectRecord));
			Date date = new Date(Long.parseLong(
					diaperInfo.get("saleDate").toString()));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			dateTextView.setText(sdf.format(date));
			// The per-piece price is rounded up to one decimal: 36.666 becomes ceil(366.66) / 10 =
			// 36.7.
			priceTextView.setText(diaperInfo.get("saleNumber").toString() +
					"枚入り " + diaperInfo.get("salePrice").toString() +
					"円\n(1枚あたり" + Math.ceil(Double.parseDouble(diaperInfo.get("saleOnePrice").toString()) * 10)/10 +
					"円)");
			double avePriceOne = Double.parseDouble(diaperInfo.get("price").toString());
			double onePrice = Double.parseDouble(diaperInfo.get("saleOnePrice").toString());
			// The pack price expected at the average unit price: 60 pieces at an average of 40
			// gives 2400; a sale price of 2200 gives diff 200 (the int cast drops any fraction),
			// reported as cheaper because 36.67 <= 40.
			double difference = Double.parseDouble(diaperInfo.get("saleNumber").toString()) * avePriceOne;
			int diff = (int)Math.abs(Double.parseDouble(diaperInfo.get("salePrice").toString()) - difference);
			String diffString = "";
			// A unit price equal to the average counts as cheaper.
			if (onePrice <= avePriceOne)
				diffString = diff + "円平均価格より安いです。";
			else
				diffString = diff + "円平均価格より高いです。";
			differenceTextView.setText(diffString);
			memoTextView.setText(diaperInfo.get("memo").toString());

			// 水平線を描く
			Paint paintLineH = new Paint();
			paintLineH.setARGB(0xff, 0x7f, 0x7f, 0x7f);
			paintLineH.setStyle(Paint.Style.STROKE);
			paintLineH.setStrokeWidth(2.0f * viewDensity);
			// The grey line at 80 marks the average; the lines at 30 and 130 stand for 1.5 times
			// and 0.5 times the average, matching the labels below and the mapping in drawLine.
			canvas.drawLine(50 * viewDensity, 80 * viewDensity, 300
					* viewDensity, 80 * viewDensity, paintLineH);

			// 20本の縦方向スケールを描く
			Paint paintLineV2 = new Paint();
			paintLineV2.setARGB(0xff, 0x7f, 0x7f, 0x7f);
			paintLineV2.setStyle(Paint.Style.STROKE);
			paintLineV2.setStrokeWidth(1.0f * viewDensity);
			// Ticks fall every 12 units from 62 to 290, one per record slot from 20 back to the
			// newest.
			for (int i = 1; i <= 20; i++)
				canvas.drawLine((i * pitch) + (50 * viewDensity), 127
						* viewDensity, (i * pitch) + (50 * viewDensity), 130
						* viewDensity, paintLineV2);

			// 横軸のラベルを描く
			Paint paintText = new Paint();
			paintText.setARGB(0xff, 0, 0, 0);
			paintText.setTextSize(8.0f * viewDensity);
			paintText.setAntiAlias(true);
			// Labels sit 60 units apart, one per five ticks.
			canvas.drawText("20回前", 50 * viewDensity, 140 * viewDensity,
					paintText);
			canvas.drawText("15回前", 110 * viewDensity, 140 * viewDensity,
					paintText);
			canvas.drawText("10回前", 170 * viewDensity, 140 * viewDensity,
					paintText);
			canvas.drawText("5回前", 230 * viewDensity, 140 * viewDensity,
					paintText);
			canvas.drawText("最新", 285 * viewDensity, 140 * viewDensity,
					paintText);
			canvas.drawText("(回)", 305 * viewDensity, 130 * viewDensity,
					paintText);

			// 値段の推移のマークと文字を書く
			Paint paintLineTrand = new Paint();
			paintLineTrand.setARGB(0xff, 0xff, 0x00, 0x00);
			paintLineTrand.setStyle(Paint.Style.STROKE);
			paintLineTrand.setStrokeWidth(2.0f * viewDensity);
			canvas.drawLine(200 * viewDensity, 155 * viewDensity, 230
					* viewDensity, 155 * viewDensity, paintLineTrand);

			Paint paintTrand = new Paint();
			paintTrand.setARGB(0xff, 0, 0, 0);
			paintTrand.setTextSize(8.0f * viewDensity);
			paintTrand.setAntiAlias(true);
			canvas.drawText("値段の推移", 235 * viewDensity, 160 * viewDensity,
					paintTrand);

			Paint paintTextPriceMax = new Paint();
			paintTextPriceMax.setARGB(0xff, 0, 0, 0);
			paintTextPriceMax.setTextSize(8.0f * viewDensity);
			paintTextPriceMax.setAntiAlias(true);
			// Recordはi = 0が最新データ
			double avePrice = Double.parseDouble(((Map) diaperRecord.get(0))
					.get("price").toString());
			String aveLinePrice = Double.toString(Math
					.ceil(avePrice * 3 / 2 * 10) / 10)
					+ "円";
			canvas.drawText(aveLinePrice, 20 * viewDensity, 35 * viewDensity,
					paintTextPriceMax);
			String avePriceString = Double.toString(avePrice) + "円";
			canvas.drawText(avePriceString, 20 * viewDensity, 80 * viewDensity,
					paintTextPriceMax);
			canvas.drawText("(平均)", 20 * viewDensity, 90 * viewDensity,
					paintTextPriceMax);

			String avePriceLine = Double.toString(Math
					.ceil(avePrice / 2 * 10) / 10)
					+ "円";
			canvas.drawText(avePriceLine, 20 * viewDensity, 130 * viewDensity,
					paintTextPriceMax);
			canvas.drawText("(円)", 43 * viewDensity, 22 * viewDensity,
					paintTextPriceMax);

			Paint paintTextUp = new Paint();
			paintTextUp.setARGB(0xff, 0xff, 0x00, 0x00);
			paintTextUp.setTextSize(8.0f * viewDensity);
			paintTextUp.setAntiAlias(true);
			canvas.drawText("(高い↑)", 18 * viewDensity, 43 * viewDensity,
					paintTextUp);

			Paint paintTextDown = new Paint();
			paintTextDown.setARGB(0xff, 0xff, 0x00, 0x00);
			paintTextDown.setTextSize(8.0f * viewDensity);
			paintTextDown.setAntiAlias(true);
			canvas.drawText("(安い↓)", 18 * viewDensity, 120 * viewDensity,
					paintTextDown);

			// ここからグラフを描く
			drawLine(pitch, canvas);
			setDrawingCacheBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// 画面の解像度を得る
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float scale = metrics.widthPixels / 320.0f;

			// Both parent specs are ignored: the view is always the full screen width and 170
			// units high, for example (int)(170 * 3.375) = 573 px on a 1080 px screen.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(metrics.widthPixels,
					MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					(int) (170 * scale), MeasureSpec.EXACTLY);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		public boolean onTouchEvent(MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Columns are 12 units wide at 12-unit spacing, and the > and <= bounds keep
				// neighbours from overlapping, so one tap selects at most one record.
				for (int i = 0; i < diaperRecord.size(); i++)
				{
					float pitch = 12 * viewDensity;
					if (x > (50 * viewDensity) + ((20 - i) * pitch) - 6
							* viewDensity
							&& x <= (50 * viewDensity) + ((20 - i) * pitch) + 6
									* viewDensity
							&& y > 30 * viewDensity
							&& y <= 130 * viewDensity)
					{
						selectRecord = i;
						drawingView.invalidate();
					}
				}
				break;
			}

			// Every event is reported as handled, so the view keeps receiving the rest of each
			// gesture.
			return true;
		}

		/**
		 * Plots the newest record at x = 290 units and each older record 12 units further left,
		 * joining each point to its newer neighbour with a thinner line.
		 */
		public void drawLine(float pitch, Canvas canvas)
		{
			Paint paintDot = new Paint();
			paintDot.setAntiAlias(true);
			paintDot.setARGB(0xff, 0xff, 0x00, 0x00); // Red color
			paintDot.setStrokeWidth(2.0f * viewDensity);

			float x = (50 * viewDensity) + (240 * viewDensity); // 最新データは右端
			float y = 0;
			double aveOnePrice = Double.parseDouble(((Map) diaperRecord.get(0)).get("price").toString());
			double plusLine = aveOnePrice * 3 / 2;
			double minusLine = aveOnePrice / 2;
			double onePrice = Double.parseDouble(((Map) diaperRecord.get(0)).get("saleOnePrice").toString());

			// Clamping to between 0.5 and 1.5 times the average keeps every point between the
			// lines at 30 and 130.
			if (onePrice > plusLine)
				onePrice = plusLine;
			else if (onePrice < minusLine)
				onePrice = minusLine;

			// y = 130 - (onePrice - average / 2) * 100 / average; with an average of 40, a price
			// of 40 maps to 80, 60 maps to 30 and 20 maps to 130.
			y = (float)(130 - (onePrice - minusLine) * 100 / aveOnePrice);
			canvas.drawPoint(x, y * viewDensity, paintDot);

			// ここはN-1までしか回さない
			for (int i = 1; i < diaperRecord.size(); i++)
			{
				paintDot.setStrokeWidth(2.0f * viewDensity);
				// Holds the newer record's already clamped value, so each segment ends exactly at
				// the point drawn in the previous step.
				double prevOnePrice = onePrice;
				onePrice = Double.parseDouble(((Map) diaperRecord.get(i)).get("saleOnePrice").toString());

				if (onePrice > plusLine)
					onePrice = plusLine;
				else if (onePrice < minusLine)
					onePrice = minusLine;

				y = (float)(130 - (onePrice - minusLine) * 100 / aveOnePrice);
				canvas.drawPoint(x - (i * 12 * viewDensity), y * viewDensity, paintDot);
				// Points use width 2 and connecting lines width 1; the width is set back to 2 at
				// the start of each pass.
				paintDot.setStrokeWidth(1.0f * viewDensity);
				canvas.drawLine(x - (i * 12 * viewDensity),
						y * viewDensity, x - ((i - 1) * 12 * viewDensity),
						(float)(130 - (prevOnePrice - minusLine) * 100 / aveOnePrice) * viewDensity, paintDot);
			}
		}
	}

	/**
	 * Only asks for confirmation; the record is deleted in OkListener.
	 */
	OnClickListener deleteListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			new AlertDialog.Builder(InfoDiaperGraphActivity.this)
					.setTitle("履歴削除")
					.setMessage("履歴を削除してもよろしいですか？")
					.setPositiveButton("OK", new OkListener())
					.setNegativeButton("キャンセル", null)
					.show();
		}
	};

	public class OkListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				// The selected record's saleDate is the value passed to the delete call.
				Map diaperInfo = ((Map) diaperRecord.get(selectRecord));
				sqliteData.deleteDiaperRecord(Long.parseLong(
						diaperInfo.get("saleDate").toString()));
				new AlertDialog.Builder(InfoDiaperGraphActivity.this)
						.setTitle("履歴削除")
						.setMessage("履歴を削除しました")
						.setPositiveButton("OK", null)
						.show();
				// Selection returns to the newest record, since the old index may no longer exist;
				// the redraw re-queries and finishes the activity if nothing is left.
				selectRecord = 0;
				drawingView.invalidate();
			}
		}
	}

	OnClickListener diaperButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(InfoDiaperGraphActivity.this,
					InfoDiaperActivity.class);

			startActivity(intent);
		}
	};

	OnClickListener milkButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(InfoDiaperGraphActivity.this,
					InfoMilkActivity.class);

			startActivity(intent);
		}
	};

	OnClickListener namaeVaccinationButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// getApplicationInfo throws NameNotFoundException when the package is not installed,
			// which leads to the store dialog; otherwise that app's TopActivity is started
			// directly in a new task.
			PackageManager pkgMgr = getPackageManager();
			try
			{
				pkgMgr.getApplicationInfo("net.bralenex.namaeVaccination",
						0);
				Intent intent = new Intent();
				intent.setClassName("net.bralenex.namaeVaccination",
						"net.bralenex.namaeVaccination.TopActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (NameNotFoundException e)
			{
				// 未インストールの場合
				confirmMarketNamaeVaccination();
			}
		}
	};

	OnClickListener namaeBabyNotebookButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Same install check and launch as the vaccination button, for the baby notebook app.
			PackageManager pkgMgr = getPackageManager();
			try
			{
				pkgMgr.getApplicationInfo("net.bralenex.namaeBabyNotebook",
						0);
				Intent intent = new Intent();
				intent.setClassName("net.bralenex.namaeBabyNotebook",
						"net.bralenex.namaeBabyNotebook.TopActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (NameNotFoundException e)
			{
				// 未インストールの場合
				confirmMarketNamaeBabyNotebook();
			}
		}
	};

	/**
	 * Opens this app's own store page directly, without a confirmation dialog.
	 */
	OnClickListener reviewListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Uri uri = Uri
					.parse("market://details?id=net.bralenex.namaeGoodsPrice");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};
}
