/*
 * A settings screen with one button that opens the system settings page for this app's
 * notification channel.
 */
package net.bralenex.namaeGoodsPrice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

/**
 * 設定の画面クラス。 お知らせの通知チャンネル(TopActivityが作成)の設定を開く。
 */
public class PreferenceActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);

		Button notificationButton = (Button) findViewById(R.id.notificationButton);
		notificationButton.setOnClickListener(notificationListener);
	}

	// 通知設定ボタンクリック
	View.OnClickListener notificationListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The system settings page is opened for one channel of this package. The channel id
			// must be the same text used when that channel was created, or the page refers to a
			// different channel.
			Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, "channelId");
			startActivity(intent);
		}
	};
}
