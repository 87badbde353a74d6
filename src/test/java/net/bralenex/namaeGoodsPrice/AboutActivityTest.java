/*
 * Tests the about screen's privacy and terms buttons. Each click first shows a loading dialog,
 * then either a dialog holding the text the server returned or a retry notice when there is no
 * file.
 */
package net.bralenex.namaeGoodsPrice;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppTest {

    /** Clicks the button and waits for the dialog that follows the loading one. */
    private static AlertDialog clickAndWait(AboutActivity activity, int buttonId) throws InterruptedException {
        activity.findViewById(buttonId).performClick();
        // Right after the click, the latest dialog is still the loading one, so the helper waits
        // until its title changes before reading the result.
        waitUntil(() -> !title(dialog()).equals("読み込み中。"));
        return dialog();
    }

    @Test
    public void privacyAndTermsShowTheServersTexts() throws Exception {
        serve("www.appmaker.example/privacy.txt", "個人情報は集めません。");
        serve("www.appmaker.example/android/namaeGoodsPrice/terms.txt", "&appNameの利用規約です。");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        AlertDialog privacy = clickAndWait(activity, R.id.privacyButton);
        assertEquals("個人情報保護に関する方針", title(privacy));
        assertEquals("個人情報は集めません。", message(privacy));

        AlertDialog terms = clickAndWait(activity, R.id.termsButton);
        assertEquals("利用規約", title(terms));
        // The &appName token in the served terms text is replaced with the app's displayed name.
        assertEquals("粉ミルク・おむつ値段比較の利用規約です。", message(terms));
    }

    @Test
    public void aMissingTextShowsARetryNotice() throws Exception {
        // Nothing is served in this test, so both paths have no file on the server.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        for (int button : new int[] {R.id.privacyButton, R.id.termsButton}) {
            AlertDialog notice = clickAndWait(activity, button);
            assertEquals("お知らせ", title(notice));
            assertEquals("読み込みできませんでした。再度お試しください。", message(notice));
            // Both buttons are tried on the same activity, and each notice is closed before the
            // next button is clicked.
            notice.dismiss();
        }
    }
}
