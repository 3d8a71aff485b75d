/*
 * Runs MainActivity under Robolectric against a local HTTP server that answers with fixed JSON,
 * then checks whether an update dialog appears and what it contains. Each test starts its own
 * server through start, and stopServer shuts it down afterwards.
 */
package ru.dorratro.letube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private MainActivity activity;

    private AlertDialog start(String json) throws Exception {
        server = VersionServer.start(json);
        // The server binds an ephemeral port, so the URL can only be built after it has started.
        System.setProperty("version_url", "http://localhost:" + server.getAddress().getPort() + "/api/app_version.php");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 100 times, 20 ms apart (about two seconds), idling the main looper so posted
        // callbacks run; returns null if no dialog appeared.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void outdatedAppShowsServerUpdateText() throws Exception {
        AlertDialog dialog = start("{\"min_version\":2,\"update_message\":\"Версия устарела\",\"update_url\":\"http://localhost/app\"}");
        // Title and button text are not in the reply, while the message is taken from it.
        assertEquals("Доступно обновление", shadowOf(dialog).getTitle().toString());
        assertEquals("Версия устарела", shadowOf(dialog).getMessage().toString());
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Обновить", update.getText().toString());
        update.performClick();
        // Idling after the click lets the started intent be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedVersionEqualToMinimumShowsNoDialog() throws Exception {
        assertNull(start("{\"min_version\":1}"));
    }

    @Test
    public void replyThatIsNotJsonShowsNoDialog() throws Exception {
        assertNull(start("not json"));
    }
}
