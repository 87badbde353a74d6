/*
 * Exercises the milk price screen under Robolectric: each test picks a maker and size by spinner
 * position, types a price, taps the judge button and checks the dialog that opens and the milk
 * records stored through data(). No averages are set up here, so the tests depend on positions 0
 * and 0 giving the kind named in the messages with a 2500 yen average, and on positions 1 and 4
 * giving no average. The helpers data, dialog, title, message and click come from AppTest.
 */
package net.bralenex.namaeGoodsPrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoMilkActivityTest extends AppTest {

    /**
     * Builds a fresh screen with no intent, run through create, start and resume.
     */
    private InfoMilkActivity screen() {
        return Robolectric.buildActivity(InfoMilkActivity.class).setup().get();
    }

    /** Picks maker and size by their spinner positions, types price and memo, taps 判定. */
    private AlertDialog judge(InfoMilkActivity activity, int maker, int size, String price) {
        ((Spinner) activity.findViewById(R.id.makerSpinner)).setSelection(maker);
        ((Spinner) activity.findViewById(R.id.sizeSpinner)).setSelection(size);
        ((EditText) activity.findViewById(R.id.priceEditText)).setText(price);
        ((EditText) activity.findViewById(R.id.memoEditText)).setText("セール");
        // The click is what opens the dialog, so dialog() is read only after it.
        activity.findViewById(R.id.jidgeButton).performClick();
        return dialog();
    }

    private List records() {
        // These three values are the kind that positions 0 and 0 select, as the dialog messages
        // show.
        return data().milkRecord("明治乳業 ほほえみ", "育児用ミルク", "大缶");
    }

    @Test
    public void milkPriceCheckFromTheTopScreen() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        Intent intent = click(top, R.id.milkButton);
        InfoMilkActivity activity = Robolectric.buildActivity(InfoMilkActivity.class, intent).setup().get();

        // 2400 typed against the 2500 average gives the 100 yen difference in the message below.
        AlertDialog dialog = judge(activity, 0, 0, "2400");

        assertEquals("平均価格より安い！", title(dialog));
        assertEquals("明治乳業 ほほえみ 大缶(育児用ミルク)2400円のミルクは、100円平均価格より安いです。", message(dialog));
        List records = records();
        assertEquals(1, records.size());
        Map record = (Map) records.get(0);
        assertEquals("2400", record.get("salePrice"));
        // price holds the average, 2500, while salePrice keeps the typed text.
        assertEquals(2500.0, Double.parseDouble(record.get("price").toString()), 0);
        assertEquals("セール", record.get("memo"));
        // saleDate is stored as epoch milliseconds, so a value within a minute of now counts as
        // the time of the tap.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(record.get("saleDate").toString())) < 60000);
    }

    @Test
    public void anEqualPriceCountsAsCheaper() {
        InfoMilkActivity activity = screen();

        // At exactly 2500 the difference is 0 and the title still says cheaper; 2501 tips it to
        // dearer by 1.
        AlertDialog equal = judge(activity, 0, 0, "2500");
        assertEquals("平均価格より安い！", title(equal));
        assertEquals("明治乳業 ほほえみ 大缶(育児用ミルク)2500円のミルクは、0円平均価格より安いです。", message(equal));

        AlertDialog dearer = judge(activity, 0, 0, "2501");
        assertEquals("平均価格より高い", title(dearer));
        assertEquals("明治乳業 ほほえみ 大缶(育児用ミルク)2501円のミルクは、1円平均価格より高いです。", message(dearer));
        assertEquals(2, records().size());
    }

    @Test
    public void aPriceThatIsNotWholeYenIsRefused() {
        InfoMilkActivity activity = screen();

        // Empty, signed, decimal, lettered and space-led input each get the same notice, and the
        // price is the assertion message so a failure names the input.
        for (String price : new String[]{"", "-100", "1.5", "12a", " 100"}) {
            AlertDialog dialog = judge(activity, 0, 0, price);
            assertEquals(price, "お知らせ", title(dialog));
            assertEquals(price, "価格を入力してください", message(dialog));
        }
        // A refused price saves neither a record nor a kind.
        assertEquals(0, records().size());
        assertEquals(0, data().milkRecordKind().size());
    }

    @Test
    public void aMakerAndSizeWithoutAnAverageIsNoMatch() {
        // Positions 1 and 4 pick a maker and size with no average.
        AlertDialog dialog = judge(screen(), 1, 4, "3000");

        assertEquals("この条件のミルクはありません。", message(dialog));
        assertEquals(0, data().milkRecordKind().size());
    }

    @Test
    public void theHistoryListOpensTheGraphOfThePickedKind() {
        data().insertMilkRecord("明治乳業 ほほえみ", "育児用ミルク", "大缶", 2500, 2400, 1000, "");
        data().insertMilkRecord("和光堂 ぐんぐん", "フォローアップミルク", "大缶", 1600, 1500, 2000, "");
        InfoMilkActivity activity = screen();

        activity.findViewById(R.id.graphButton).performClick();
        AlertDialog dialog = dialog();
        // The list entry joins maker, type and size with spaces; index 1 is the Meiji kind.
        assertEquals("明治乳業 ほほえみ 育児用ミルク 大缶", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Picking it starts the graph screen with the kind's three parts as extras.
        assertEquals(InfoMilkGraphActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("明治乳業 ほほえみ", intent.getStringExtra("maker"));
        assertEquals("育児用ミルク", intent.getStringExtra("milkType"));
        assertEquals("大缶", intent.getStringExtra("size"));
    }

    @Test
    public void anEmptyHistoryHasNoList() {
        InfoMilkActivity activity = screen();

        activity.findViewById(R.id.graphButton).performClick();

        assertEquals("お知らせ", title(dialog()));
        assertEquals("履歴がありません", message(dialog()));
        // With no history no list opens, so nothing is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
