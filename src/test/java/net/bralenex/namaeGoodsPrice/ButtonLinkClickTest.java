/*
 * Tests how a link button's click is reported. When online, the click goes to the server as a GET
 * carrying the app name, the button name and the date, and no temporary row remains. When the
 * server answers with a failure body, or there is no network, the click is kept as one row in the
 * temporary table.
 */
package net.bralenex.namaeGoodsPrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ButtonLinkClickTest extends AppTest {

    private int clickAndCountTempRows() throws InterruptedException {
        TemplateActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertFalse(activity.buttonLinkClick("reviewButton"));
        // drainSerialTasks lets any work the click queued on the serial executor finish before the
        // table is read.
        drainSerialTasks();
        try (Cursor cursor = data().getReadableDatabase().rawQuery("SELECT buttonName FROM button_link_access_temp", null)) {
            while (cursor.moveToNext()) {
                // Every row must name the clicked button, so a row from any other source fails the
                // test.
                assertEquals("reviewButton", cursor.getString(0));
            }
            // The count is taken after the loop; 0 means the report was accepted.
            return cursor.getCount();
        }
    }

    @Test
    public void anOnlineClickReachesTheServer() throws Exception {
        // With no file served at the update path, the click counts as delivered and leaves no
        // temporary row.
        assertEquals(0, clickAndCountTempRows());

        Map<String, String> request = StubServer.received.get(0);
        assertEquals("www.appmaker.example", request.get("host"));
        assertEquals("/mapp/buttonLinkAccessUpdate.htm", request.get("path"));
        assertEquals("namaeGoodsPrice", request.get("appName"));
        assertEquals("reviewButton", request.get("buttonName"));
        Calendar now = Calendar.getInstance();
        // Calendar months start at zero, hence the +1. Fields are not zero-padded, so 5 March 2024
        // is sent as 2024-3-5.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH), request.get("accessDate"));
    }

    @Test
    public void aClickTheServerDoesNotTakeIsKeptInTheTempTable() throws Exception {
        // This answer body makes the app keep the click instead of counting it as delivered.
        serve("www.appmaker.example/mapp/buttonLinkAccessUpdate.htm", "failure");
        assertEquals(1, clickAndCountTempRows());
    }

    @Test
    public void anOfflineClickIsKeptWithoutCallingTheServer() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network info the app treats the device as offline, so it stores the click
        // without sending anything.
        shadowOf(manager).setActiveNetworkInfo(null);

        assertEquals(1, clickAndCountTempRows());
        assertEquals(0, StubServer.received.size());
    }
}
