package net.bralenex.namaeGoodsPrice;

import android.app.Application;

/**
 * The application: starts the app-open ad manager once per process.
 */
public class GoodsPriceApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The callbacks registered with the application and the process lifecycle keep the manager
		// alive, so no field holds it.
		new AppOpenManager(this);
	}
}
