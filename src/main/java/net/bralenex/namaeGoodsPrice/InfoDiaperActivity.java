/*
 * Compares a diaper pack the user enters against a stored per-sheet average price, and offers
 * graphs of past entries. The judge listener reads the sheet count, the pack price, the maker, the
 * size and the tape-or-pants choice. It then asks SqliteData.diaperPrice for the average, shows
 * whether the pack is cheaper or dearer, and saves the entry with insertDiaperRecord. The graph
 * listener loads the recorded kinds into diaperKindList and shows them as a pick list.
 * DiaperListDialogListener reads that same list by index, so it depends on the graph listener
 * having filled it first.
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
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.string.StringUtil;

public class InfoDiaperActivity extends TemplateActivity {

	/**
	 * Spinner labels. The judge listener maps each spinner's selected position back into these
	 * arrays, so the strings here are the exact keys sent to the database lookup and stored in
	 * records.
	 */
	private String[] makerStrings = {"パンパース", "ムーニー", "メリーズ", "グーン", "GENKI！", "マミーポコ"};
	private String[] sizeStrings = {"新生児", "ハイハイ用", "S", "M", "L", "BIG"};

	SqliteData sqliteData;
	/**
	 * Replaced each time the graph button runs and read by DiaperListDialogListener. Each element
	 * is a Map read with the keys maker, diaperType and size.
	 */
	List diaperKindList;

	// タッチ開始時のY座標
	float m_downY;

	
	/** 広告板 */
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_diaper);

		// おすすめ
		WebView appsWebView = (WebView)findViewById(R.id.appsWebView);
		// URL読み込み
		appsWebView.loadUrl("file:///android_asset/apps.html");
		// クリックした時の動作設定
		appsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null URL is swallowed: returning true stops the WebView from loading anything,
				// and no activity is started.
				if( url == null ) return true;
				Intent intent;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Any other link is handed to an ACTION_VIEW activity in a new task. Returning
				// true keeps the WebView itself from navigating.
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
    			// Every later event of a gesture is pinned to the Y where it began, so vertical
    			// drags reach the WebView with no vertical movement while taps and horizontal
    			// motion still work. Returning false lets the WebView handle the altered event.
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

		
		// contentsWebView
		WebView contentsWebView = (WebView)findViewById(R.id.contentsWebView);
		// URL読み込み
		contentsWebView.loadUrl("file:///android_asset/infoDiaper.html");

		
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
		
		// The layout's AdView is only used to find its parent. It is removed and replaced by one
		// built in code so the unit id and getAdSize() can be set, and addView appends the new
		// view as the parent's last child. The field now refers to the new view, which is the one
		// paused, resumed and destroyed below.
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
			
			// 枚数入力チェック
			EditText numberEditText = (EditText)findViewById(R.id.numberEditText);
			String number = numberEditText.getText().toString();
			// Empty text is rejected before the number check. On either failure an alert is shown
			// and nothing is looked up or saved.
			if( number.length() == 0 || StringUtil.isNumber(number) == false ){
				new AlertDialog.Builder(InfoDiaperActivity.this)
					.setTitle("お知らせ")
					.setMessage("枚数を入力してください")
					.setPositiveButton("OK", null)
					.show();
				return;
			}

			// 価格入力チェック
			EditText priceEditText = (EditText)findViewById(R.id.priceEditText);
			String price = priceEditText.getText().toString();
			if( price.length() == 0 || StringUtil.isNumber(price) == false ){
				new AlertDialog.Builder(InfoDiaperActivity.this)
					.setTitle("お知らせ")
					.setMessage("価格を入力してください")
					.setPositiveButton("OK", null)
					.show();
				return;
			}

			// スピナーの選択内容を取得
			Spinner makerSpinner = (Spinner)findViewById(R.id.makerSpinner);
			// Spinner positions line up with the arrays because each adapter was built from them.
			String maker = makerStrings[makerSpinner.getSelectedItemPosition()];
			Spinner sizeSpinner = (Spinner)findViewById(R.id.sizeSpinner);
			String size = sizeStrings[sizeSpinner.getSelectedItemPosition()];

			// テープかパンツか
			RadioButton tapeRadio = (RadioButton)findViewById(R.id.tapeRadio);
			RadioButton pantsRadio = (RadioButton)findViewById(R.id.pantsRadio);
			String diaperType = "";
			// The radio button's displayed text is the type key for lookup and storage. When tape
			// is not checked, the pants label is used, even if neither button is checked.
			if( tapeRadio.isChecked() ) diaperType = tapeRadio.getText().toString();
			else diaperType = pantsRadio.getText().toString();

			
			// 判定
			Map diaperPriceMap = sqliteData.diaperPrice(maker, diaperType, size);
			// The short-circuit order means price is parsed only when the map exists and has
			// entries. A zero average is treated as no matching product.
			if( diaperPriceMap == null || diaperPriceMap.size() == 0 ||
					Double.parseDouble(diaperPriceMap.get("price").toString()) == 0){

				// 該当無し
				new AlertDialog.Builder(InfoDiaperActivity.this)
					.setTitle("")
					.setMessage("この条件のオムツはありません。")
					.setPositiveButton("OK", null)
					.show();
				return;

			} else {

				// 1枚あたりの平均価格
				double avgPrice = Double.parseDouble(diaperPriceMap.get("price").toString());
				// 1枚当たりの価格
				double sheetPrice = Double.parseDouble(price) / Double.parseDouble(number);
				// 差額(1袋当たり)
				int gap = (int)Math.abs(Double.parseDouble(price) - (Double.parseDouble(number) * avgPrice));

				// 比較
				String msg = "";
				String title = "";
				// A per-sheet price equal to the average counts as cheaper.
				if( sheetPrice <= avgPrice ){
					msg = "1パック" + number + "枚入り" + price + "円のオムツは、" + gap + "円平均価格より安いです。";
					title = "平均価格より安い！";
				} else {
					msg = "1パック" + number + "枚入り" + price + "円のオムツは、" + gap + "円平均価格より高いです。";
					title = "平均価格より高い";
				}
				
				// DBに登録
				Calendar diaperCal = Calendar.getInstance();
				// The record is saved before the dialog appears, stamped with the current time in
				// milliseconds and the memo text.
				sqliteData.insertDiaperRecord(maker, diaperType, size, avgPrice, sheetPrice, Integer.parseInt(price), Integer.parseInt(number),
												diaperCal.getTimeInMillis(), ((EditText)findViewById(R.id.memoEditText)).getText().toString());
				
				// ダイアログ表示
				new AlertDialog.Builder(InfoDiaperActivity.this)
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
				sqliteData = SqliteData.getInstance(InfoDiaperActivity.this, InfoDiaperActivity.this.getResources().getAssets());
				
				// 履歴から購入記録のある種別・メーカーの一覧を取得する
				diaperKindList = sqliteData.diaperRecordKind();
				if( diaperKindList == null || diaperKindList.size() == 0 ){
					// ログが無い
					new AlertDialog.Builder(InfoDiaperActivity.this)
						.setTitle("お知らせ")
						.setMessage("履歴がありません")
						.setPositiveButton("OK", null)
						.show();
					return;

				} else {
					// ダイアログを作成
					CharSequence [] kindListChar = new CharSequence[diaperKindList.size()];
					// リストデータを作成
					ListIterator it = diaperKindList.listIterator();
					while( it.hasNext() ){
						Map tempMap = (Map)it.next();
						CharSequence temp = tempMap.get("maker").toString() + " " +
											tempMap.get("diaperType").toString() + " " +
											tempMap.get("size").toString();
						// After next(), nextIndex() − 1 is the index of the element just returned.
						// The labels therefore keep the list's order, and the dialog's which index
						// points at the matching Map in diaperKindList.
						kindListChar[it.nextIndex() - 1] = temp;
					}
					
					// DialogInterfaceOnClickListenerオブジェクト
					DialogInterface.OnClickListener listener = new DiaperListDialogListener();
					AlertDialog.Builder builder = new AlertDialog.Builder(InfoDiaperActivity.this);
					builder.setTitle("")
							.setItems(kindListChar, listener)
							.setCancelable(true);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		};
	
	/**
	 * Opens InfoDiaperGraphActivity for the picked kind, passing maker, diaperType and size as
	 * string extras taken from the Map at the clicked position.
	 */
	public class DiaperListDialogListener implements DialogInterface.OnClickListener {
		// ダイアログのリスト選択
		public void onClick(DialogInterface dialog, int which) {
			//which:選択されたアイテムのインデックス番号
			Map tempMap = (Map)diaperKindList.get(which);
			
			
			/** パラメータを持たせてグラフ画面に行く */
			Intent intent = new Intent(InfoDiaperActivity.this, InfoDiaperGraphActivity.class);
			intent.putExtra("maker", tempMap.get("maker").toString());
			intent.putExtra("diaperType", tempMap.get("diaperType").toString());
			intent.putExtra("size", tempMap.get("size").toString());

			startActivity(intent);
		}
	}

}
