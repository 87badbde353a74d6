/*
 * Shows the usage guide: after the base screen setup, the layout's web view loads an HTML page
 * bundled in the app's assets.
 */
package net.bralenex.namaeGoodsPrice;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 使い方の画面クラス。
 */
public class HowToUseActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtouse);

		// 使い方HTML読込
		WebView howToUseWebView = (WebView) findViewById(R.id.howToUseWebView);
		howToUseWebView.loadUrl("file:///android_asset/howtouse.html");
	}
}
