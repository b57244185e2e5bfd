/*
 * Covers both ends of the more-apps catalogue: FetchData storing it in preferences, and
 * MoreAppActivity reading it back. The first test serves a fixed JSON array from a local HTTP
 * server, passes the URL through a system property and calls doInBackground directly. The second
 * test writes the cache itself and then drives the list and its tap.
 */
package com.ralvitor.sudoku.moregame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralvitor.sudoku.AppTest;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.utils.SharedPrefsHelper;
import com.ralvitor.sudoku.view.HomeScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MoreAppsTest extends AppTest {
    private static final String APPS = "[{\"name\": \"Chess\", \"package\": \"com.example.chess\"},\n"
            + "{\"name\": \"Words\", \"package\": \"com.example.words\"}]";

    @Test
    public void fetchCachesTheServedListAndKeepsItWhenTheServerIsDown() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Apps.json", exchange -> {
            byte[] body = APPS.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/Apps.json";
        // Stopping the server in finally frees the port even when the fetch throws.
        try {
            System.setProperty("sudoku.apps_url", address);
            new FetchData().doInBackground();
        } finally {
            server.stop(0);
        }
        // The stored value is the served text followed by one newline.
        assertEquals(APPS + "\n", SharedPrefsHelper.getInstance().get(FetchData.MORE_APP_DATA));

        // The server is now stopped, so this fetch fails, and the earlier cached text must survive
        // it unchanged.
        new FetchData().doInBackground();
        assertEquals(APPS + "\n", SharedPrefsHelper.getInstance().get(FetchData.MORE_APP_DATA));
    }

    @Test
    public void theListShowsTheCachedAppsAndATapOpensTheStorePage() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.btnMore).performClick();
        // Before anything is cached, the activity opens with no rows.
        MoreAppActivity empty = follow(home, MoreAppActivity.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.listApps)).getCount());

        SharedPrefsHelper.getInstance().save(FetchData.MORE_APP_DATA, APPS);
        home.findViewById(R.id.btnMore).performClick();
        MoreAppActivity more = follow(home, MoreAppActivity.class);
        ListView list = more.findViewById(R.id.listApps);
        assertEquals(2, list.getCount());
        assertEquals("Words", list.getItemAtPosition(1));
        // Position 1 is the second JSON object, so its package must appear in the store link.
        list.performItemClick(null, 1, 1);
        Intent store = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.words", store.getDataString());
    }
}
