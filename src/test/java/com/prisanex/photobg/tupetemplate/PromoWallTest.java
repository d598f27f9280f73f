/*
 * Robolectric tests for the PromoWall activity, fed by a local HttpServer that serves files from
 * stubs/promo on the port named in cross_promotion_link. With the server up, the list, the
 * featured app, item clicks and the back button are checked; with no server, the empty text must
 * show instead of the list. AsyncTask work runs inline, so the remote load finishes inside
 * setup(), and the server is started before the activity is built so that load reaches it.
 */
package com.prisanex.photobg.tupetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prisanex.photobg.tupetemplate.promotion.PromoWall;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The promotion wall, fed by stubs/promo served on the port cross_promotion_link names. */
@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {

    static HttpServer serveStubs(Application app) throws Exception {
        // Taking the port from the same string the app requests keeps the stub server and the app
        // in step.
        int port = Uri.parse(app.getString(R.string.cross_promotion_link)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved against stubs/promo relative to the test working
            // directory.
            Path file = Paths.get("stubs/promo", exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing or empty file gets a 404, and -1 tells HttpServer there is no response
            // body; otherwise the exact length is sent with 200.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            // Closing the body stream ends the exchange; even the zero-length write goes through
            // it.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void listsTheOtherAppsAndTheFeaturedOneAndOpensATappedOne() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = serveStubs(app);
        try {
            PromoWall wall = Robolectric.buildActivity(PromoWall.class).setup().get();
            RecyclerView list = wall.findViewById(R.id.promo_recycler);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, wall.findViewById(R.id.emptyListText).getVisibility());
            assertEquals(2, list.getAdapter().getItemCount());
            // The view holder exists only because setup() already laid the list out.
            View second = list.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("Bubble Puzzle", ((TextView) second.findViewById(R.id.promo_item_title)).getText().toString());
            assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_app).getVisibility());
            assertEquals("Rain Live Wallpaper", ((TextView) wall.findViewById(R.id.one_app_title)).getText().toString());

            second.performClick();
            Intent open = shadowOf(wall).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("market://details?id=com.example.bubble.puzzle", open.getDataString());

            // checkActivities(true) makes startActivity throw when no activity can handle the
            // intent, and the second click must then show a toast instead of crashing.
            shadowOf(app).checkActivities(true);
            second.performClick();
            assertTrue(ShadowToast.getLatestToast() != null);

            wall.findViewById(R.id.promo_back_button).performClick();
            assertTrue(wall.isFinishing());
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so later tests can
            // bind it.
            server.stop(0);
        }
    }

    @Test
    public void withTheServerDownTheEmptyTextShows() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No server is listening, so the load fails.
        PromoWall wall = Robolectric.buildActivity(PromoWall.class).setup().get();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
    }
}
