/*
 * Drives the diaper price check screen: the spinners and a radio button pick a product, and edit
 * texts give the sheet count and the price. The judge button then shows a verdict dialog and
 * stores a record. The tests check the verdict and the pack-level gap, the rejection of input that
 * is not a whole number, a product with no average, and the history list that opens the graph for
 * the chosen product.
 */
package net.bralenex.namaeGoodsPrice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoDiaperActivityTest extends AppTest {

    private InfoDiaperActivity screen() {
        return Robolectric.buildActivity(InfoDiaperActivity.class).setup().get();
    }

    /**
     * Selects the maker and size by spinner position, checks the type radio and fills in the
     * count, price and a fixed memo. It then clicks the judge button and returns the dialog it
     * produced.
     */
    private AlertDialog judge(InfoDiaperActivity activity, int maker, int size, int typeRadio, String number, String price) {
        ((Spinner) activity.findViewById(R.id.makerSpinner)).setSelection(maker);
        ((Spinner) activity.findViewById(R.id.sizeSpinner)).setSelection(size);
        ((RadioButton) activity.findViewById(typeRadio)).setChecked(true);
        ((EditText) activity.findViewById(R.id.numberEditText)).setText(number);
        ((EditText) activity.findViewById(R.id.priceEditText)).setText(price);
        ((EditText) activity.findViewById(R.id.memoEditText)).setText("まとめ買い");
        activity.findViewById(R.id.jidgeButton).performClick();
        return dialog();
    }

    private List records() {
        // Reads the history of the product that maker position 0, size position 1 and the pants
        // radio select.
        return data().diaperRecord("パンパース", "パンツ", "ハイハイ用");
    }

    @Test
    public void diaperPriceCheckFromTheTopScreen() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Opens the check screen with the intent that the top screen's diaper button starts.
        Intent intent = click(top, R.id.diaperButton);
        InfoDiaperActivity activity = Robolectric.buildActivity(InfoDiaperActivity.class, intent).setup().get();

        // 58 sheets at the average of 28.0 would cost 1624.
        AlertDialog dialog = judge(activity, 0, 1, R.id.pantsRadio, "58", "1500");

        assertEquals("平均価格より安い！", title(dialog));
        // The gap is computed for the whole pack: 1624 - 1500 = 124.
        assertEquals("1パック58枚入り1500円のオムツは、124円平均価格より安いです。", message(dialog));
        List records = records();
        assertEquals(1, records.size());
        Map record = (Map) records.get(0);
        assertEquals("1500", record.get("salePrice"));
        assertEquals("58", record.get("saleNumber"));
        // The per-sheet price is stored unrounded, 1500 / 58 ≈ 25.862; query keeps REAL values at
        // full precision, which allows the 1e-9 tolerance.
        assertEquals(1500 / 58.0, Double.parseDouble(record.get("saleOnePrice").toString()), 1e-9);
        // price holds the average per sheet for that product.
        assertEquals(28.0, Double.parseDouble(record.get("price").toString()), 0);
        assertEquals("まとめ買い", record.get("memo"));
    }

    @Test
    public void thePerSheetPriceDecidesAndTheGapIsPerPack() {
        InfoDiaperActivity activity = screen();

        // 1624 / 58 is exactly the 28.0 average, and an equal price still counts as cheaper, with
        // a gap of 0.
        AlertDialog equal = judge(activity, 0, 1, R.id.pantsRadio, "58", "1624");
        assertEquals("平均価格より安い！", title(equal));
        assertEquals("1パック58枚入り1624円のオムツは、0円平均価格より安いです。", message(equal));

        // 1700 / 58 ≈ 29.31 is above 28.0, and the gap is 1700 - 1624 = 76. Both judgements are
        // stored, so there are two records.
        AlertDialog dearer = judge(activity, 0, 1, R.id.pantsRadio, "58", "1700");
        assertEquals("平均価格より高い", title(dearer));
        assertEquals("1パック58枚入り1700円のオムツは、76円平均価格より高いです。", message(dearer));
        assertEquals(2, records().size());
    }

    @Test
    public void countAndPriceMustBeWholeNumbers() {
        InfoDiaperActivity activity = screen();

        // Empty, decimal and negative counts are each rejected; the input itself is the assertion
        // message, so a failure names which one.
        for (String number : new String[]{"", "5.5", "-3"}) {
            assertEquals(number, "枚数を入力してください", message(judge(activity, 0, 1, R.id.pantsRadio, number, "1500")));
        }
        // A price with a thousands comma is rejected as well as an empty one.
        for (String price : new String[]{"", "1,500"}) {
            assertEquals(price, "価格を入力してください", message(judge(activity, 0, 1, R.id.pantsRadio, "58", price)));
        }
        // No rejected input stores a record of any product.
        assertEquals(0, data().diaperRecordKind().size());
    }

    @Test
    public void aKindWithoutAnAverageIsNoMatch() {
        // GENKI！ is sold as pants only.
        AlertDialog dialog = judge(screen(), 4, 3, R.id.tapeRadio, "50", "1500");

        assertEquals("この条件のオムツはありません。", message(dialog));
        assertEquals(0, data().diaperRecordKind().size());
    }

    @Test
    public void theHistoryListOpensTheGraphOfThePickedKind() {
        // Two products are stored; in the order the product list sorts them, the second one is
        // item 1, and its label joins maker, type and size with spaces.
        data().insertDiaperRecord("グーン", "テープ", "S", 20.1, 20, 1600, 80, 1000, "");
        data().insertDiaperRecord("パンパース", "パンツ", "L", 31.5, 30, 1320, 44, 2000, "");
        InfoDiaperActivity activity = screen();

        activity.findViewById(R.id.graphButton).performClick();
        AlertDialog dialog = dialog();
        assertEquals("パンパース パンツ L", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);

        // Picking the item starts the graph screen with that product's three extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDiaperGraphActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("パンパース", intent.getStringExtra("maker"));
        assertEquals("パンツ", intent.getStringExtra("diaperType"));
        assertEquals("L", intent.getStringExtra("size"));
    }

    @Test
    public void anEmptyHistoryHasNoList() {
        InfoDiaperActivity activity = screen();

        // With no records, the button shows a notice instead of a list.
        activity.findViewById(R.id.graphButton).performClick();

        assertEquals("お知らせ", title(dialog()));
        assertEquals("履歴がありません", message(dialog()));
    }
}
