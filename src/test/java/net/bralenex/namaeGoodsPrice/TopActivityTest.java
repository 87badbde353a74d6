/*
 * Starts the top screen under Robolectric and checks its launch state, menus, banner and app-open
 * ads, the notice bars and popup fetched from StubServer, messaging registration, and the history
 * lists. StubServer answers each request with the file {folder}/{host}{path} under AppTest's
 * folder, so a test chooses what the app fetches by what it puts there before starting the screen.
 * Most tests go through start(), which consumes the permission request, so getNextStartedActivity
 * afterwards sees only intents the test caused. Network results arrive off the main thread, so
 * tests wait on received requests or view state before asserting.
 */
package net.bralenex.namaeGoodsPrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest extends AppTest {
    /**
     * Host and path of the notice page; the path ends in .html, not .htm, so without a served file
     * StubServer answers 404 rather than success.
     */
    private static final String NOTICE = "www.notice-host.example/android/namaeGoodsPrice.html";
    /**
     * Popup page, which the app also fetches; its request is the one waitForNotices waits for.
     */
    private static final String POPUP = "www.notice-host.example/popup/namaeGoodsPriceAndroid.html";

    /** Starts the screen as the launcher does and takes away its request for the notification permission. */
    private static TopActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        TopActivity activity = Robolectric.buildActivity(TopActivity.class, launch).setup().get();
        // Robolectric records the permission request as a started activity; taking it here leaves
        // later getNextStartedActivity calls with only what the test triggers.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        return activity;
    }

    /** Waits until the notice and popup tasks have shown what they fetched. */
    private static void waitForNotices() throws InterruptedException {
        waitUntil(() -> requested("/popup/namaeGoodsPriceAndroid.html"));
        drainSerialTasks();
    }

    private static String loaded(Activity activity, int webViewId) {
        // Robolectric's WebView loads nothing; this is just the URL it was last asked to load.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static SharedPreferences prefs() {
        // The app's private preferences, where lastPopupId and oldregId are read below.
        return RuntimeEnvironment.getApplication().getSharedPreferences("namaeGoodsPrice", Context.MODE_PRIVATE);
    }

    @Test
    public void theLauncherIntentStartsTheTopScreen() {
        // Resolved from the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.bralenex.namaeGoodsPrice");
        assertEquals(TopActivity.class.getName(), launch.getComponent().getClassName());

        TopActivity activity = start();

        // setup() runs create, start, post-create and resume, so the screen should be in the
        // RESUMED state.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("file:///android_asset/apps.html", loaded(activity, R.id.appsWebView));
        // No view carries the layout id adView, yet an AdView is the last child of the WebView's
        // parent.
        assertNull(activity.findViewById(R.id.adView));
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.appsWebView).getParent();
        assertTrue(parent.getChildAt(parent.getChildCount() - 1) instanceof AdView);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The notification channel exists once the screen has started.
        assertEquals("お知らせ", manager.getNotificationChannel("channelId").getName());
        assertEquals(InfoMilkActivity.class.getName(), click(activity, R.id.milkButton).getComponent().getClassName());
        assertEquals(InfoDiaperActivity.class.getName(), click(activity, R.id.diaperButton).getComponent().getClassName());
    }

    @Test
    public void theOptionsMenuOpensEachScreen() {
        TopActivity activity = start();
        // A PopupMenu supplies an empty Menu to pass to onCreateOptionsMenu.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.milkButton)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("使い方", menu.findItem(R.id.menu_howtouse).getTitle());

        // Each next screen is built from the intent its predecessor started, walking top,
        // how-to-use, preference, about and back to top.
        shadowOf(activity).clickMenuItem(R.id.menu_howtouse);
        Activity howToUse = Robolectric.buildActivity(HowToUseActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/howtouse.html", loaded(howToUse, R.id.howToUseWebView));

        shadowOf(howToUse).clickMenuItem(R.id.menu_preference);
        Activity preference = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(howToUse).getNextStartedActivity()).setup().get();
        // The notification button opens the system settings page for this package's channelId
        // channel.
        Intent settings = click(preference, R.id.notificationButton);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("net.bralenex.namaeGoodsPrice", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("channelId", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        shadowOf(preference).clickMenuItem(R.id.menu_info);
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(preference).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/about.html", loaded(about, R.id.aboutWebView));

        // android.R.id.home is the action bar's up button; on the about screen it starts the top
        // screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertEquals(TopActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAppOpenAdIsLoadedThenShownWhenTheAppComesBack() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GoodsPriceApplication);
        // With this initializer set up, the process lifecycle owner reports the app leaving and
        // returning, which the ad shown on return depends on.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        // The first start only loads the ad; no dialog shows yet.
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause().stop();
        // ProcessLifecycleOwner sends its process stop only after a short delay, so idling a
        // second lets it land before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().start().resume();

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The stub ad is a Dialog built with a theme, which wraps the given context, so the base
        // context is the resumed activity.
        assertEquals(controller.get(), ((ContextWrapper) ad.getContext()).getBaseContext());
    }

    @Test
    public void noticesFillTheBarsAndATapOpensTheirUrl() throws Exception {
        // The app reads the divs with ids message, url and message2 from the notice page.
        serve(NOTICE, "<div id=\"message\">本日のお知らせ</div><div id=\"url\">https://www.appmaker.example/news</div><div id=\"message2\">二つ目のお知らせ</div>");
        TopActivity activity = start();
        waitForNotices();

        TextView info = activity.findViewById(R.id.infoTextView);
        TextView info2 = activity.findViewById(R.id.info2TextView);
        assertEquals("本日のお知らせ", info.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.messageFrameLayout).getVisibility());
        assertEquals("二つ目のお知らせ", info2.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message2FrameLayout).getVisibility());

        info.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.appmaker.example/news", opened.getDataString());
        // events is the stub's list of logged events; the tap on the first bar should have logged
        // this one last.
        Pair<String, Bundle> event = FirebaseAnalytics.getInstance(activity).events.get(FirebaseAnalytics.getInstance(activity).events.size() - 1);
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, event.first);
        assertEquals("Message", event.second.getString(FirebaseAnalytics.Param.ITEM_ID));

        // The second bar has no url.
        int events = FirebaseAnalytics.getInstance(activity).events.size();
        // Events were counted just before, so the bar without a url can be shown to log nothing
        // and open nothing.
        info2.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(events, FirebaseAnalytics.getInstance(activity).events.size());
    }

    @Test
    public void withoutANoticePageBothBarsAreHidden() throws Exception {
        // With no notice page served the fetch gets 404, and both bars stay hidden.
        TopActivity activity = start();
        waitForNotices();

        assertEquals(View.GONE, activity.findViewById(R.id.messageFrameLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message2FrameLayout).getVisibility());
    }

    @Test
    public void aNewPopupShowsOnceAndOpensItsLink() throws Exception {
        serve(NOTICE, "<html></html>");
        serve(POPUP, "<div id=\"popupId\">p1</div><div id=\"popupImageUrl\">https://www.notice-host.example/popup/p1.png</div>"
                + "<div id=\"popupLinkUrl\">https://www.appmaker.example/campaign</div>");
        // A 40 by 30 PNG at the path StubServer maps the popup image URL to.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "www.notice-host.example/popup/p1.png"));
        TopActivity activity = start();
        ViewGroup top = activity.findViewById(R.id.topFrameLayout);
        // The popup is added to the top layout as a second child, and is shown once its image has
        // arrived.
        waitUntil(() -> top.getChildCount() == 2 && top.findViewById(R.id.popupImageButton).getVisibility() == View.VISIBLE);

        ImageButton image = top.findViewById(R.id.popupImageButton);
        assertTrue(image.getDrawable() != null);
        // The popup's id is saved when it is shown.
        assertEquals("p1", prefs().getString("lastPopupId", ""));
        image.performClick();
        assertEquals("https://www.appmaker.example/campaign", shadowOf(activity).getNextStartedActivity().getDataString());
        top.findViewById(R.id.popupCloseImageButton).performClick();
        // Closing removes the popup view again.
        assertEquals(1, top.getChildCount());

        // Cleared so that waitForNotices waits for the second start's own popup request rather
        // than the first one.
        StubServer.received.clear();
        TopActivity again = start();
        waitForNotices();
        // The same id p1 is already saved, so the second start adds no popup.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.topFrameLayout)).getChildCount());
    }

    @Test
    public void aFailedPopupFetchShowsNothing() throws Exception {
        // The popup page is not served, so its fetch gets 404.
        serve(NOTICE, "<html></html>");
        TopActivity activity = start();
        waitForNotices();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.topFrameLayout)).getChildCount());
        // With no popup shown, no id is saved.
        assertEquals("", prefs().getString("lastPopupId", ""));
    }

    @Test
    public void theMessagingTokenIsRegisteredAndSaved() throws Exception {
        start();
        // The registration path ends in .htm, so StubServer answers success without a file.
        waitUntil(() -> requested("/mapp/userPushRegist.htm"));

        // The stub makes one token per process, so this is the token the app sent.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Query parameters and multipart parts both land in the received map, so regId and appName
        // are found whichever way the app sent them.
        Map<String, String> request = StubServer.received.stream().filter(r -> r.get("path").equals("/mapp/userPushRegist.htm")).findFirst().get();
        assertEquals("push-registry.example", request.get("host"));
        assertEquals(token, request.get("regId"));
        assertEquals("namaeGoodsPrice", request.get("appName"));
        // The sent token is saved under oldregId.
        assertEquals(token, prefs().getString("oldregId", ""));
        // The app also subscribes to the topic mytopic.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("mytopic"));
    }

    @Test
    public void theHistoryButtonsListEachRecordedKind() {
        TopActivity activity = start();
        activity.findViewById(R.id.milkGraphButton).performClick();
        // With no records the milk history shows only the notice.
        assertEquals("履歴がありません", message(dialog()));

        data().insertMilkRecord("森永乳業 はぐくみ", "育児用ミルク", "小缶", 1000, 980, 1000, "");
        data().insertMilkRecord("和光堂 はいはい", "育児用ミルク", "大缶", 2200, 2100, 2000, "");
        data().insertDiaperRecord("ムーニー", "テープ", "S", 23.0, 22.0, 1980, 90, 3000, "");
        data().insertDiaperRecord("グーン", "パンツ", "M", 24.3, 24.0, 1392, 58, 4000, "");

        activity.findViewById(R.id.milkGraphButton).performClick();
        AlertDialog milk = dialog();
        // Each list entry joins the kind's parts with spaces; item 1 is the Morinaga kind.
        assertEquals("森永乳業 はぐくみ 育児用ミルク 小缶", shadowOf(milk).getItems()[1].toString());
        shadowOf(milk).clickOnItem(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoMilkGraphActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("森永乳業 はぐくみ", intent.getStringExtra("maker"));
        assertEquals("育児用ミルク", intent.getStringExtra("milkType"));
        assertEquals("小缶", intent.getStringExtra("size"));

        activity.findViewById(R.id.diaperGraphButton).performClick();
        AlertDialog diaper = dialog();
        assertEquals("ムーニー テープ S", shadowOf(diaper).getItems()[1].toString());
        shadowOf(diaper).clickOnItem(1);
        intent = shadowOf(activity).getNextStartedActivity();
        // The diaper graph gets diaperType where the milk graph gets milkType.
        assertEquals(InfoDiaperGraphActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ムーニー", intent.getStringExtra("maker"));
        assertEquals("テープ", intent.getStringExtra("diaperType"));
        assertEquals("S", intent.getStringExtra("size"));
    }
}
