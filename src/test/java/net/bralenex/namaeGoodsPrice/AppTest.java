package net.bralenex.namaeGoodsPrice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the app's tests share: the stand-in server's folder, a fresh database, waiting for tasks. */
public abstract class AppTest {
    /**
     * A new, empty folder for each test serves as the server's root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        // Cleared first so requests from earlier tests do not count.
        StubServer.received.clear();
        StubServer.start(folder.getRoot().toPath());
    }

    @After
    public void closeDatabase() {
        // Otherwise the static helper would carry into the next test.
        if (SqliteData.instance != null) {
            SqliteData.instance.close();
            SqliteData.instance = null;
        }
    }

    SqliteData data() {
        return SqliteData.getInstance(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getAssets());
    }

    /** Puts a file where the server answers https://{hostPath}. */
    void serve(String hostPath, String content) throws Exception {
        Path file = folder.getRoot().toPath().resolve(hostPath);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s, then the assertion fails. Each round runs the
        // main looper so posted results arrive.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until every AsyncTask queued on the serial executor so far has posted its result. */
    static void drainSerialTasks() throws InterruptedException {
        // execute uses the serial executor, so this task runs after every one queued before it,
        // and its onPostExecute marks all of them done.
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                return null;
            }

            protected void onPostExecute(Void unused) {
                done.set(true);
            }
        }.execute();
        waitUntil(done::get);
    }

    static boolean requested(String path) {
        // Matches the path only, not host or parameters.
        return StubServer.received.stream().anyMatch(r -> r.get("path").equals(path));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        // A null title becomes "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button of the latest dialog; the dialog hands the click on through the looper. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and returns the activity intent that the click started. */
    static Intent click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // getNextStartedActivity takes the intent off the queue and gives null when nothing
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
