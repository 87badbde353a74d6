package net.obdefen.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilPostImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File image;

    @Before
    public void startServer() throws Exception {
        StubServer.received.clear();
        StubServer.start(folder.getRoot().toPath());
        image = folder.newFile("photo.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
    }

    /** Posts and returns getData's answer; holding the monitor from the post on lets run's notify come only once getData waits. */
    private String postAndGetData(NetworkUtilPostImage post, String url) {
        synchronized (post) {
            post.doPostHttp(url, image, "0", "2024-3-5", "ユーザー1", "2");
            return post.getData();
        }
    }

    @Test
    public void theImageAndItsFieldsReachTheServer() {
        NetworkUtilPostImage post = new NetworkUtilPostImage();
        assertEquals("success", postAndGetData(post, "https://www.appmaker.example/mapp/imageUpload.htm"));
        assertNull(post.errorMseg);

        Map<String, String> request = StubServer.received.get(0);
        assertEquals("POST", request.get("method"));
        assertEquals("myojiAndroid", request.get("ClientName"));
        assertEquals("\u0001\u0002\u0003", request.get("image"));
        assertEquals("ユーザー1", request.get("userId"));
        assertEquals("2", request.get("page"));
        assertEquals("2024-3-5", request.get("birthday"));
        assertEquals("0", request.get("deleteImage"));
    }

    @Test
    public void getDataReturnsOnceThePostHasEndedWithAFreshOutcome() throws Exception {
        NetworkUtilPostImage post = new NetworkUtilPostImage();
        ExecutorService caller = Executors.newSingleThreadExecutor();
        image.delete();
        assertNull(caller.submit(() -> postAndGetData(post, "https://www.appmaker.example/mapp/imageUpload.htm")).get(30, TimeUnit.SECONDS));
        assertTrue(post.errorMseg.startsWith("ERROR:"));

        // The next post ends before getData is called.
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        post.doPostHttp("https://www.appmaker.example/mapp/imageUpload.htm", image, "0", "2024-3-5", "ユーザー1", "2");
        while (true) {
            synchronized (post) {
                if (post.responseMesg != null) break;
            }
            Thread.sleep(10);
        }
        assertEquals("success", caller.submit(post::getData).get(30, TimeUnit.SECONDS));
        assertNull(post.errorMseg);
    }

    @Test
    public void aFailedPostLeavesAnErrorMessage() throws Exception {
        NetworkUtilPostImage post = new NetworkUtilPostImage();
        postAndGetData(post, "https://www.appmaker.example/mapp/missing");
        assertEquals("ERROR:HttpStatus:404", post.errorMseg);

        Files.createDirectories(folder.getRoot().toPath().resolve("www.appmaker.example/mapp"));
        Files.write(folder.getRoot().toPath().resolve("www.appmaker.example/mapp/refused.htm"), "ERROR:size".getBytes(StandardCharsets.UTF_8));
        post = new NetworkUtilPostImage();
        assertEquals("ERROR:size", postAndGetData(post, "https://www.appmaker.example/mapp/refused.htm"));
        assertEquals("ERROR:size", post.errorMseg);
    }
}
