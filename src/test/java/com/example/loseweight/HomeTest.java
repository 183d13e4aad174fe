/*
 * Robolectric tests of the splash and home screens. They check that the splash starts MainActivity
 * and then finishes, that the first page shows four titled tiles, a loaded thumbnail and two dots,
 * and that D-pad keys at the edge tiles turn pages without leaving the list. They also check that
 * a tile click starts PlayerActivity with that item's extras.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void splashOpensTheHomeScreenAndFinishes() throws Exception {
        ShowActivity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
        Intent next = null;
        // The timer thread starts the main screen, then finishes the splash: wait for both.
        for (int i = 0; i < 100 && (next == null || !splash.isFinishing()); i++) {
            // A real sleep lets the timer thread run, and idling the main looper runs what it
            // posted; 100 rounds of 50 ms cap the wait at 5 s.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).peekNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstPageShowsFourTilesWithThumbnailsAndTheDots() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTitles(home, "Morning Stretch", "Fat Burning Cardio", "Core Workout", "Leg Toning");
        assertDots(home, 0);
        // The first thumbnail (assets://thumb1.png, solid red) replaces the placeholder.
        ImageView pic1 = home.findViewById(R.id.pic1);
        int pixel = 0;
        // The image loader decodes off the main thread, so this polls for up to 5 s until the tile
        // shows a bitmap with the expected pixel.
        for (int i = 0; i < 100 && pixel != 0xFFE53935; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = pic1.getDrawable();
            if (drawable instanceof BitmapDrawable) pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
        }
        assertEquals(0xFFE53935, pixel);
    }

    @Test
    public void dpadTurnsThePagesWithinTheList() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Left on the first tile of the first page has no earlier page to turn to.
        press(home, R.id.l1, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTitles(home, "Morning Stretch", "Fat Burning Cardio", "Core Workout", "Leg Toning");
        assertDots(home, 0);

        // Right on the fourth tile turns to page 2, which has only two items, so tiles 3 and 4 are
        // hidden.
        press(home, R.id.l4, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTitles(home, "Arm Shaping", "Evening Yoga");
        assertEquals(View.INVISIBLE, home.findViewById(R.id.l3).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.l4).getVisibility());
        assertDots(home, 1);
        // The hidden fourth tile can't take focus now; the page turn itself stops at the end too.
        home.showNextPage();
        assertTitles(home, "Arm Shaping", "Evening Yoga");
        assertDots(home, 1);

        // Left from the first tile goes back and makes the fourth tile visible again.
        press(home, R.id.l1, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTitles(home, "Morning Stretch", "Fat Burning Cardio", "Core Workout", "Leg Toning");
        assertEquals(View.VISIBLE, home.findViewById(R.id.l4).getVisibility());
        assertDots(home, 0);
    }

    @Test
    public void clickOpensThePlayerForThatItem() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On page 2, tile 2 is list index 5, the sixth video.
        press(home, R.id.l4, KeyEvent.KEYCODE_DPAD_RIGHT);
        home.findViewById(R.id.l2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("XMTAwMDAwMDA2", intent.getStringExtra("com.wukongtv.player.stream_uri"));
        assertEquals("mp4", intent.getStringExtra("com.wukongtv.player.stream_type"));
        assertEquals("Evening Yoga", intent.getStringExtra("com.wukongtv.player.stream_title"));
    }

    private static void press(MainActivity home, int tile, int keyCode) {
        // Focus must land on the tile first, or the key would reach some other view.
        assertTrue(home.findViewById(tile).requestFocus());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static void assertTitles(MainActivity home, String... titles) {
        int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        // Only as many tiles as titles passed are checked, so a short page leaves the hidden tiles
        // unchecked.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) home.findViewById(ids[i])).getText().toString());
        }
    }

    private static void assertDots(MainActivity home, int current) {
        LinearLayout dots = home.findViewById(R.id.points);
        // Six videos make exactly two dots; the current one is drawn from point2 and the others
        // from point, checked through the shadow's resource id.
        assertEquals(2, dots.getChildCount());
        for (int i = 0; i < 2; i++) {
            Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable();
            assertEquals(i == current ? R.drawable.point2 : R.drawable.point, shadowOf(dot).getCreatedFromResId());
        }
    }
}
