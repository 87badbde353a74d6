/*
 * Shows an app-open ad over the current activity whenever the process returns to the foreground.
 * The constructor registers for both activity callbacks and the process lifecycle, so one instance
 * follows the whole app. onActivityStarted and onActivityDestroyed keep track of the activity to
 * show over. onStart then shows the ready ad once, or requests a new one whose callback stores it
 * for a later start. As a result, a start with nothing loaded only requests an ad, and the ad
 * appears on a later return to the foreground.
 */
package net.bralenex.namaeGoodsPrice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground, loading the next one when none
 * is ready. AppOpenManager_LifecycleAdapter passes ON_START of the process lifecycle to onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private final Application application;
	private AppOpenAd appOpenAd;
	/**
	 * The activity started most recently. It is cleared only when that same activity is destroyed,
	 * and null means there is nothing to show an ad over.
	 */
	private Activity currentActivity;

	public AppOpenManager(Application application) {
		this.application = application;
		application.registerActivityLifecycleCallbacks(this);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		// Both values must be present. If an ad is ready but no activity is known, the else branch
		// requests another ad, and that ad replaces the ready one when it arrives.
		if (appOpenAd != null && currentActivity != null) {
			// 読み込み済みの広告を表示
			appOpenAd.show(currentActivity);
			// Cleared so that the same ad is never shown twice; the next start loads a fresh one.
			appOpenAd = null;
		} else {
			// The result arrives asynchronously. Only a successful load is handled, so after a
			// failed load appOpenAd stays null and the next start requests again.
			AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
				@Override
				public void onAdLoaded(AppOpenAd ad) {
					appOpenAd = ad;
				}
			});
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// The reference check keeps a late destroy of an older activity from clearing a newer
		// activity that has already started.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
