/*
 * Runs every test twice, once for the milk history graph screen and once for the diaper one; the
 * milk flag selects the data helpers, the extras and the expected texts. Records are stored
 * through SqliteData with prices set relative to a fixed average, and the screen is opened with
 * the product's extras. The graph view is then drawn into a 320×170 bitmap, and the tests draw
 * again after anything that changes the selection before reading the detail texts. Taps are placed
 * by column in 320-wide units that are scaled to the display width.
 */
package net.bralenex.namaeGoodsPrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** The milk and the diaper history screens, which do the same jobs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GraphActivityTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000, used for the fourteen-day review interval.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The name pattern makes each run appear as [milk] or [diaper] in the reports.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{"milk"}, new Object[]{"diaper"});
    }

    private final boolean milk;

    public GraphActivityTest(String kind) {
        milk = kind.equals("milk");
    }

    /** Stores a purchase that cost gap yen more than the average, on 5 March 2024 at hour:00. */
    private long record(int gap, int hour, String memo) {
        // GregorianCalendar months start at zero, so 2 is March. The time is in the default time
        // zone, which is also the zone used to show it, so the screen shows the same hour.
        long saleDate = new GregorianCalendar(2024, 2, 5, hour, 0, 0).getTimeInMillis();
        if (milk) {
            // The milk average is 2500, and the purchase price is 2500 + gap.
            data().insertMilkRecord("明治乳業 ほほえみ", "育児用ミルク", "大缶", 2500, 2500 + gap, saleDate, memo);
        } else {
            // The diaper average is 30.0 per sheet for a pack of 50, which is 1500 per pack. The
            // pack costs 1500 + gap, and its per-sheet price is that divided by 50; for example,
            // gap 200 gives 1700 and 34.0 per sheet.
            data().insertDiaperRecord("パンパース", "パンツ", "L", 30.0, (1500 + gap) / 50.0, 1500 + gap, 50, saleDate, memo);
        }
        return saleDate;
    }

    private int records() {
        // Counts the stored rows for the single product that every test uses.
        return milk ? data().milkRecord("明治乳業 ほほえみ", "育児用ミルク", "大缶").size()
                : data().diaperRecord("パンパース", "パンツ", "L").size();
    }

    private Class<? extends Activity> screen() {
        return milk ? InfoMilkGraphActivity.class : InfoDiaperGraphActivity.class;
    }

    /** The extras that the history list gives. */
    private Intent intent() {
        // Uses the same extra keys, maker, the type key and size, that the diaper history list is
        // shown to pass.
        return new Intent(RuntimeEnvironment.getApplication(), screen())
                .putExtra("maker", milk ? "明治乳業 ほほえみ" : "パンパース")
                .putExtra(milk ? "milkType" : "diaperType", milk ? "育児用ミルク" : "パンツ")
                .putExtra("size", milk ? "大缶" : "L");
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(screen(), intent()).setup().get();
        // Robolectric lays the screen out but leaves drawing to the test.
        draw(activity);
        return activity;
    }

    private static View graph(Activity activity) {
        // The graph is the first child of the layout.
        return ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildAt(0);
    }

    private static void draw(Activity activity) {
        View graph = graph(activity);
        graph.draw(new Canvas(Bitmap.createBitmap(320, 170, Bitmap.Config.ARGB_8888)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String priceText(int gap) {
        // For diapers, the per-sheet price is rounded up to one decimal: ceil((1500 + gap) / 5.0)
        // / 10 equals ceil(per sheet × 10) / 10. For example, gap 200 gives ceil(340) / 10 = 34.0,
        // and gap -300 gives 24.0.
        return milk ? (2500 + gap) + "円" : "50枚入り " + (1500 + gap) + "円\n(1枚あたり" + Math.ceil((1500 + gap) / 5.0) / 10 + "円)";
    }

    /** Taps the graph at the column of record i, at the height of the average line. */
    private static void tap(Activity activity, int i, float y) {
        // Converts the 320-wide design units to pixels on the current display.
        float unit = activity.getResources().getDisplayMetrics().widthPixels / 320f;
        // The column x is 50 + (20 - i) × 12, so record 0, the newest, sits at 290, record 1 at
        // 278 and record 2 at 266; y is in the same units.
        graph(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (50 + (20 - i) * 12) * unit, y * unit, 0));
        // Redraws so that the detail texts show the new selection.
        draw(activity);
    }

    @Test
    public void theGraphShowsTheNewestRecordFirst() {
        record(-100, 9, "前回");
        record(200, 10, "今回");

        Activity activity = open();

        assertEquals(milk ? "明治乳業 ほほえみ(育児用ミルク,大缶)" : "パンパース(パンツ,L)", text(activity, R.id.titleTextView));
        // The 10:00 record was stored last but is shown first, because the records are ordered
        // newest first.
        assertEquals("2024/03/05 10:00:00", text(activity, R.id.dateTextView));
        assertEquals(priceText(200), text(activity, R.id.priceTextView));
        // A gap of 200 puts the price above the average.
        assertEquals("200円平均価格より高いです。", text(activity, R.id.differenceTextView));
        assertEquals("今回", text(activity, R.id.memoTextView));
    }

    @Test
    public void aRecreatedScreenKeepsItsProduct() {
        record(0, 10, "今回");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen(), intent()).setup();

        // After recreation the screen must neither finish nor lose its product, and it must still
        // show the same selection.
        Activity activity = controller.recreate().get();
        draw(activity);
        assertFalse(activity.isFinishing());
        assertEquals(milk ? "明治乳業 ほほえみ(育児用ミルク,大缶)" : "パンパース(パンツ,L)", text(activity, R.id.titleTextView));
        assertEquals("今回", text(activity, R.id.memoTextView));
    }

    @Test
    public void withoutProductValuesTheScreenGivesWayToTheTopScreen() {
        // This intent carries an unrelated extra but no product values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen()).putExtra("from", "outside");
        // Only create() is run; the screen is expected to finish there and start the top screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen(), intent).create();

        assertTrue(controller.get().isFinishing());
        assertEquals(TopActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void aTapInsideAColumnSelectsItsRecord() {
        record(-300, 8, "一番古い");
        record(-100, 9, "前回");
        record(200, 10, "今回");
        Activity activity = open();

        // With the records newest first, index 2 is the 8:00 record, whose gap of -300 puts it 300
        // below the average.
        tap(activity, 2, 80);
        assertEquals("2024/03/05 08:00:00", text(activity, R.id.dateTextView));
        assertEquals(priceText(-300), text(activity, R.id.priceTextView));
        assertEquals("300円平均価格より安いです。", text(activity, R.id.differenceTextView));
        assertEquals("一番古い", text(activity, R.id.memoTextView));

        // Above the plot, and on a column without a record: the selection stays.
        tap(activity, 0, 20);
        tap(activity, 5, 80);
        assertEquals("一番古い", text(activity, R.id.memoTextView));

        tap(activity, 1, 80);
        assertEquals("前回", text(activity, R.id.memoTextView));
    }

    @Test
    public void deleteRemovesTheSelectedRecord() {
        record(-300, 8, "一番古い");
        record(-100, 9, "前回");
        record(200, 10, "今回");
        Activity activity = open();
        // Selects index 1, the 9:00 record, which the delete then removes.
        tap(activity, 1, 80);

        activity.findViewById(R.id.deleteButton).performClick();
        assertEquals("履歴削除", title(dialog()));
        assertEquals("履歴を削除してもよろしいですか？", message(dialog()));
        // The positive button confirms, and the next dialog reports that the record was deleted.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("履歴を削除しました", message(dialog()));
        draw(activity);

        assertEquals(2, records());
        // After the delete the newest record is shown, and index 1 now refers to the 8:00 record
        // because the list has shrunk.
        assertEquals("今回", text(activity, R.id.memoTextView));
        tap(activity, 1, 80);
        assertEquals("一番古い", text(activity, R.id.memoTextView));
    }

    @Test
    public void deletingTheLastRecordClosesTheScreen() {
        record(0, 10, "");
        Activity activity = open();

        activity.findViewById(R.id.deleteButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        draw(activity);

        assertEquals(0, records());
        // Removing the only record leaves nothing to graph, so the screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsOpenThePriceChecksAndTheReviewPage() {
        record(0, 10, "");
        Activity activity = open();

        assertEquals(InfoMilkActivity.class.getName(), click(activity, R.id.milkButton).getComponent().getClassName());
        assertEquals(InfoDiaperActivity.class.getName(), click(activity, R.id.diaperButton).getComponent().getClassName());
        Intent review = click(activity, R.id.reviewButton);
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review button opens the store details page for this app's own package.
        assertEquals("market://details?id=net.bralenex.namaeGoodsPrice", review.getDataString());
    }

    @Test
    public void sisterAppsStartWhenInstalledElseTheMarketIsOffered() {
        record(0, 10, "");
        Activity activity = open();
        // Each row holds the package name, the button id as text, the expected title saying the
        // app is not installed, and the expected message offering the store.
        String[][] apps = {
                {"net.bralenex.namaeVaccination", String.valueOf(R.id.namaeVaccinationButton), activity.getString(R.string.namae_vaccination_not_installed), activity.getString(R.string.namae_vaccination_confirm_goto_market)},
                {"net.bralenex.namaeBabyNotebook", String.valueOf(R.id.namaeBabyNotebookButton), activity.getString(R.string.namae_baby_notebook_not_installed), activity.getString(R.string.namae_baby_notebook_confirm_goto_market)}};
        for (String[] app : apps) {
            int button = Integer.parseInt(app[1]);
            // While the app is not installed, the click starts nothing and only asks.
            assertEquals(null, click(activity, button));
            assertEquals(app[2], title(dialog()));
            assertEquals(app[3], message(dialog()));
            assertEquals(activity.getString(R.string.no), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            press(DialogInterface.BUTTON_POSITIVE);
            // Confirming opens the store page for that package.
            assertEquals("market://details?id=" + app[0], shadowOf(activity).getNextStartedActivity().getDataString());

            PackageInfo installed = new PackageInfo();
            installed.packageName = app[0];
            shadowOf(activity.getPackageManager()).installPackage(installed);
            // Once the package is installed, the same click starts that app's TopActivity.
            assertEquals(app[0] + ".TopActivity", click(activity, button).getComponent().getClassName());
        }
    }

    @Test
    public void theReviewIsAskedForOnceFourteenDaysHavePassed() {
        record(0, 10, "");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("namaeGoodsPrice", Context.MODE_PRIVATE);

        open();
        // The first open stores the current time as evalDialogTime; the check allows one minute of
        // slack.
        long first = prefs.getLong("evalDialogTime", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - first) < 60000);

        // One minute short of fourteen days, so the stored time must stay unchanged.
        long notYet = System.currentTimeMillis() - 14 * DAY + 60000;
        prefs.edit().putLong("evalDialogTime", notYet).commit();
        open();
        assertEquals(notYet, prefs.getLong("evalDialogTime", 0));

        // One minute past fourteen days, so opening the screen must reset the stored time to now.
        prefs.edit().putLong("evalDialogTime", System.currentTimeMillis() - 14 * DAY - 60000).commit();
        open();
        assertTrue(Math.abs(System.currentTimeMillis() - prefs.getLong("evalDialogTime", 0)) < 60000);
    }
}
