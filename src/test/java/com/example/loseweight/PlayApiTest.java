/*
 * Tests of how both players use the play API, with a local HTTP server from PlayApiServer started
 * before each test and stopped after. On model M310, PlayerActivity looks up its URL in a
 * background task and plays the 3gphd address it returns, or creates no media player when offline.
 * VideoPlay is checked for resuming from and saving to preferences and for falling back to the
 * 3gphd URL once. The last test checks the API query's version and network parameters.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import playapi.PlayApiServer;

/** The two players' use of the play API, answered by the stand-in on this machine (stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class PlayApiTest {
    private static final String ID = "XMTAwMDAwMDAz";
    private HttpServer playApi;

    @Before
    public void startPlayApi() throws Exception {
        // Port 80 is the default port of the plain http URLs the code requests.
        playApi = PlayApiServer.start(80);
    }

    @After
    public void stopPlayApi() {
        // Stopping with no delay frees the port for the next test's server.
        playApi.stop(0);
    }

    /** Opens the player on model M310 and waits for its URL lookup to end. */
    private static PlayerActivity openOnM310() throws Exception {
        // The M310 tests rely on this model to send the player through the API lookup.
        ShadowBuild.setModel("M310");
        Players.knowEveryStream();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, Players.playerIntent(ID)).setup().get();
        Players.createSurface(player.videoView, 1280, 720);
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(player, "urlResolveTask")).get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void onM310ThePlayersUrlComesFromThePlayApi() throws Exception {
        PlayerActivity player = openOnM310();
        assertEquals(DataSource.toDataSource("http://api.3g.youku.com/3gphd/" + ID + ".mp4"),
                shadowOf(player.videoView.mediaPlayer).getDataSource());
        Players.idleFor(1000);
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void onM310OfflineNothingPlays() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the lookup yields nothing, so no media player is ever made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PlayerActivity player = openOnM310();
        assertNull(player.videoView.mediaPlayer);
    }

    @Test
    public void videoPlayResumesSavesAndFallsBackToThe3gphdUrl() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
        // With mark "continue" the video starts at this saved 45000 ms, as the assert below
        // checks.
        prefs.edit().putInt("time", 45000).commit();
        Intent intent = new Intent().putExtra("url", ID).putExtra("type", "mp4").putExtra("num", "3")
                .putExtra("mark", "continue");
        ActivityController<VideoPlay> controller = Robolectric.buildActivity(VideoPlay.class, intent).setup();
        ShadowVideoView video = shadowOf(controller.get().videoView);
        String m3u8 = video.getVideoURIString();
        // The m3u8 URL embeds a ten-digit timestamp, so it is matched by a pattern instead of
        // compared.
        assertTrue(m3u8, m3u8.matches("http://v\\.you\\.com/player/getRealM3U8/vid/" + ID
                + "/type/mp4/ts/\\d{10}/useKeyframe/0/video\\.m3u8"));
        assertEquals(45000, controller.get().videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        controller.get().videoView.seekTo(50000);
        // Pausing writes the current position and the intent's url, type and num into the same
        // "test" preferences.
        controller.pause();
        assertEquals(50000, prefs.getInt("time", 0));
        assertEquals(ID, prefs.getString("url", null));
        assertEquals("mp4", prefs.getString("type", null));
        assertEquals("3", prefs.getString("num", null));

        // The first error switches to the 3gphd URL and reports it handled.
        assertTrue(video.getOnErrorListener().onError(null, 1, 0));
        assertEquals("http://api.3g.youku.com/3gphd/" + ID + ".mp4", video.getVideoURIString());
        // The 3gphd url is not retried again.
        assertFalse(video.getOnErrorListener().onError(null, 1, 0));
    }

    @Test
    public void thePlayApiIsAskedForVersion231OnWifi() {
        String[] query = new String[1];
        // The default handler is replaced by one that records the raw query and answers 404 with
        // no body.
        playApi.removeContext("/layout/phone2_1/play");
        playApi.createContext("/layout/phone2_1/play", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // A 404 answer yields an empty URL.
        assertEquals("", VideoUrlUtil.fetch3gphdUrl(ID));
        assertTrue(query[0], query[0].endsWith("&ver=2.3.1&network=WIFI"));
    }
}
