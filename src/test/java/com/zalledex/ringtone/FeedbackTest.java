/*
 * Checks the Feedback screen against a local server from StandInServer that appends each received
 * form to a file: a successful post is written URL-encoded, shows a thanks toast and closes the
 * screen, while a failed post shows a failure toast and keeps the screen open. The server is
 * stopped after each test.
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URLEncoder;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so stopServer can shut it after the test; stays null in the failure test, which stops
     * its own server at once.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Starts the stand-in server; another test run may hold its ports for a while. */
    private StandInServer startServer(File postLog) throws Exception {
        // Up to 301 attempts 200 ms apart, about a minute in all, before the BindException is
        // rethrown.
        for (int i = 0; ; i++) {
            try {
                return new StandInServer(folder.getRoot(), postLog);
            } catch (BindException e) {
                if (i == 300) throw e;
                Thread.sleep(200);
            }
        }
    }

    private Feedback submit(String email, String comment) {
        Feedback screen = Robolectric.buildActivity(Feedback.class,
                new Intent(AppHost.app(), Feedback.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.edComment)).setText(comment);
        screen.findViewById(R.id.btOK).performClick();
        // The dialog is up right after the click, so the post runs in the background; the helper
        // then waits for it to close.
        assertTrue(screen.progressDialog.isShowing());
        AppHost.waitUntil(() -> !screen.progressDialog.isShowing());
        return screen;
    }

    @Test
    public void sendsTheFormThanksAndCloses() throws Exception {
        File posts = folder.newFile("posts.txt");
        server = startServer(posts);
        // The plain HTTP listener is reached through its private field and stopped, leaving only
        // the HTTPS side to receive the post.
        Field http = StandInServer.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(server)).stop(0); // the form goes over https only
        Feedback screen = submit("  me@mail.example ", "  Great app, more tones please!\n");
        // Both fields arrive trimmed and form-encoded: @ as %40, spaces as +, comma as %2C and !
        // as %21, with no %0A left from the comment's newline.
        assertEquals("androidVersion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
                        + "&ringPodVersion=1.0&email=me%40mail.example&content=Great+app%2C+more+tones+please%21\n",
                new String(Files.readAllBytes(posts.toPath()), "UTF-8"));
        assertEquals(screen.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverDownSaysItFailedAndStays() throws Exception {
        // Nothing listens once this returns, so the post must fail.
        startServer(folder.newFile()).stop(); // waits until no other run holds the ports
        Feedback screen = submit("me@mail.example", "Hello");
        assertEquals(screen.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        // A failed post keeps the screen open.
        assertFalse(screen.isFinishing());
    }
}
