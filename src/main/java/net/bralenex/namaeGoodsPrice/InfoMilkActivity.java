/*
 * Compares an entered milk price against a stored average for the chosen product and container,
 * and offers graphs of past entries. The judge listener validates the price and maps the two
 * spinner positions to makerStrings and sizeStrings. It then asks SqliteData.milkPrice for a Map
 * holding price and milkType, shows a cheaper-or-dearer dialog, and saves the entry with
 * insertMilkRecord. The graph listener fills milkKindList from milkRecordKind and shows it as a
 * pick list. MilkListDialogListener reads that list by the clicked index, so it depends on the
 * graph listener having run first.
 */
package net.bralenex.namaeGoodsPrice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.string.StringUtil;

public class InfoMilkActivity extends TemplateActivity {

	/**
	 * The order of these labels is the order of the spinner entries. The selected position indexes
	 * straight back into these arrays to build the lookup key.
	 */
	private String[] makerStrings = {"明治乳業 ほほえみ", "明治乳業 ミルフィーHP", "明治乳業 ステップ", "雪印メグミルク ぴゅあ", "雪印メグミルク たっち", "森永乳業 はぐくみ", "森永乳業 E赤ちゃん", "森永乳業 チルミル", 
			"和光堂 はいはい", "和光堂 ぐんぐん", "ビーンスターク すこやか", "ビーンスターク つよいこ", "アイクレオ バランスミルク", "アイクレオ フォローアップ", "アイクレオ 赤ちゃんミルク"};
	private String[] sizeStrings = {"大缶", "小缶", "スティック", "キューブ", "液体"};
	
	SqliteData sqliteData;
	/**
	 * Set by the graph listener and read by MilkListDialogListener. Elements are Maps read with
	 * the keys maker, milkType and size.
	 */
	List milkKindList;

	// タッチ開始時のY座標
	float m_downY;
	
	
	/** 広告板 */
	private AdView adView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_milk);

		// おすすめ
		WebView appsWebView = (WebView)findViewById(R.id.appsWebView);
		// URL読み込み
		appsWebView.loadUrl("file:///android_asset/apps.html");
		// クリックした時の動作設定
		appsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null URL opens nothing; returning true still keeps the WebView from loading
				// it.
				if( url == null ) return true;
				Intent intent;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Links go to an external ACTION_VIEW activity in a new task rather than loading
				// inside the WebView.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
				startActivity(intent);
				return true;
			}
		});
		appsWebView.setVerticalScrollBarEnabled(false);
		// WebViewだけスクロールできなくします。
		appsWebView.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Keeps later move, up and cancel events at the Y recorded on touch-down, so the
    			// WebView sees only horizontal motion. Returning false lets it still consume the
    			// adjusted event.
    			switch (event.getAction()) {
    			case MotionEvent.ACTION_DOWN:
    				m_downY = event.getY();
    				break;
    			case MotionEvent.ACTION_CANCEL:
    			case MotionEvent.ACTION_MOVE:
    			case MotionEvent.ACTION_UP:
    				// 縦軸の移動は無効にする
    				event.setLocation(event.getX(), m_downY);
    				break;
    			}
    			return false;
    		}

    	});

		
		// スピナー
		Spinner makerSpinner = (Spinner)findViewById(R.id.makerSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, makerStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		makerSpinner.setAdapter(adapter);

		// スピナー
		Spinner sizeSpinner = (Spinner)findViewById(R.id.sizeSpinner);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sizeStrings);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeSpinner.setAdapter(adapter2);
		
		// ボタン
		Button judgeButton = (Button)findViewById(R.id.jidgeButton);
		judgeButton.setOnClickListener(jubgeListener);

		// グラフボタン
		Button graphButton = (Button)findViewById(R.id.graphButton);
		graphButton.setOnClickListener(graphButtonListener);

		
		// SqliteData
		sqliteData = SqliteData.getInstance(this, this.getResources().getAssets());
		
		// The AdView from the layout serves only to locate its parent. It is removed, and a
		// code-built AdView with unit id and getAdSize() takes its place as the parent's last
		// child. The lifecycle methods act on that new instance.
		adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();  
	    ViewGroup layout = (ViewGroup) adView.getParent();
	    
	    layout.removeView(adView);
	    adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdSize(getAdSize());
	    layout.addView(adView);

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
		adView.destroy();
	    super.onDestroy();
	}  

	// 判定ボタンクリック
	View.OnClickListener jubgeListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// 価格入力チェック
			EditText priceEditText = (EditText)findViewById(R.id.priceEditText);
			String price = priceEditText.getText().toString();
			// A blank or non-numeric price stops here with an alert, before any lookup or save.
			if( price.length() == 0 || StringUtil.isNumber(price) == false ){
				new AlertDialog.Builder(InfoMilkActivity.this)
					.setTitle("お知らせ")
					.setMessage("価格を入力してください")
					.setPositiveButton("OK", null)
					.show();
				return;
			}

			// スピナーの選択内容を取得
			Spinner makerSpinner = (Spinner)findViewById(R.id.makerSpinner);
			String maker = makerStrings[makerSpinner.getSelectedItemPosition()];
			Spinner sizeSpinner = (Spinner)findViewById(R.id.sizeSpinner);
			String size = sizeStrings[sizeSpinner.getSelectedItemPosition()];
			
			// 判定
			Map milkPriceMap = sqliteData.milkPrice(maker, size);
			// The map is checked for null and emptiness before price is parsed. A zero average
			// price is reported as no matching milk.
			if( milkPriceMap == null || milkPriceMap.size() == 0 ||
					Double.parseDouble(milkPriceMap.get("price").toString()) == 0){

				// 該当無し
				new AlertDialog.Builder(InfoMilkActivity.this)
					.setTitle("")
					.setMessage("この条件のミルクはありません。")
					.setPositiveButton("OK", null)
					.show();
				return;

			} else {
				
				// 平均価格
				double avgPrice = Double.parseDouble(milkPriceMap.get("price").toString());
				// 入力値価格
				double myPrice = Double.parseDouble(price);
				// 差額
				int gap = (int)Math.abs(myPrice - avgPrice);
				
				// 比較
				String msg = "";
				String title = "";
				// A price equal to the average is reported as cheaper.
				if( myPrice <= avgPrice ){
					msg = maker + " " + size + "(" + milkPriceMap.get("milkType").toString() + ")" +  price + "円のミルクは、" + gap + "円平均価格より安いです。";
					title = "平均価格より安い！";
				} else {
					msg = maker + " " + size + "(" + milkPriceMap.get("milkType").toString() + ")" +  price + "円のミルクは、" + gap + "円平均価格より高いです。";
					title = "平均価格より高い";
				}
				
				// DBに登録
				Calendar milkCal = Calendar.getInstance();
				// milkType comes from the lookup result, not from user input. The record is
				// written before the result dialog, with the current time in milliseconds and the
				// memo.
				sqliteData.insertMilkRecord(maker, milkPriceMap.get("milkType").toString(), size, avgPrice, Integer.parseInt(price),
											milkCal.getTimeInMillis(), ((EditText)findViewById(R.id.memoEditText)).getText().toString());

				
				// ダイアログ表示
				new AlertDialog.Builder(InfoMilkActivity.this)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton("OK", null)
					.show();
			}
			
		}
	  };

	  
	  // グラフボタンクリック
	  View.OnClickListener graphButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 履歴をリストで表示する。
				
				// SqliteData
				sqliteData = SqliteData.getInstance(InfoMilkActivity.this, InfoMilkActivity.this.getResources().getAssets());
				
				// 履歴から購入記録のある種別・メーカーの一覧を取得する
				milkKindList = sqliteData.milkRecordKind();
				if( milkKindList == null || milkKindList.size() == 0 ){
					// ログが無い
					new AlertDialog.Builder(InfoMilkActivity.this)
						.setTitle("お知らせ")
						.setMessage("履歴がありません")
						.setPositiveButton("OK", null)
						.show();
					return;

				} else {
					// ダイアログを作成
					CharSequence [] kindListChar = new CharSequence[milkKindList.size()];
					// リストデータを作成
					ListIterator it = milkKindList.listIterator();
					while( it.hasNext() ){
						Map tempMap = (Map)it.next();
						CharSequence temp = tempMap.get("maker").toString() + " " +
											tempMap.get("milkType").toString() + " " +
											tempMap.get("size").toString();
						// nextIndex() − 1 is the position of the Map just read, so the labels stay
						// in list order. The dialog's which index then selects the same entry in
						// milkKindList.
						kindListChar[it.nextIndex() - 1] = temp;
					}
					
					// DialogInterfaceOnClickListenerオブジェクト
					DialogInterface.OnClickListener listener = new MilkListDialogListener();
					AlertDialog.Builder builder = new AlertDialog.Builder(InfoMilkActivity.this);
					builder.setTitle("")
							.setItems(kindListChar, listener)
							.setCancelable(true);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		};

		/**
		 * Starts InfoMilkGraphActivity with maker, milkType and size string extras from the Map at
		 * the clicked position in milkKindList.
		 */
		public class MilkListDialogListener implements DialogInterface.OnClickListener {
			// ダイアログのリスト選択
			public void onClick(DialogInterface dialog, int which) {
				//which:選択されたアイテムのインデックス番号
				Map tempMap = (Map)milkKindList.get(which);
				
				
				/** パラメータを持たせてグラフ画面に行く */
				Intent intent = new Intent(InfoMilkActivity.this, InfoMilkGraphActivity.class);
				intent.putExtra("maker", tempMap.get("maker").toString());
				intent.putExtra("milkType", tempMap.get("milkType").toString());
				intent.putExtra("size", tempMap.get("size").toString());
				startActivity(intent);
			}
		}


	
}
