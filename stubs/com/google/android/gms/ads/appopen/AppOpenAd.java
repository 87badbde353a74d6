package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Google Mobile Ads app-open ad (not served): load hands an ad back at once, and
 * show puts a plain full-screen box over the activity, closed with the back key.
 */
public class AppOpenAd {

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, AppOpenAdLoadCallback loadCallback) {
        // Succeeds at once, within the call; the real load is asynchronous.
        loadCallback.onAdLoaded(new AppOpenAd());
    }

    public void show(Activity activity) {
        TextView box = new TextView(activity);
        box.setText("広告");
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(Color.LTGRAY);
        box.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(box);
        dialog.show();
    }
}
