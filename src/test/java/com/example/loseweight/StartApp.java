/*
 * Drives the app through three activities in a chain, each built from the intent the one before it
 * started. The splash must start something within the polling window. A click on the home screen's
 * l1 view must start the player. The player needs stream info and a surface before it plays. Only
 * the splash step is asserted; everything else is printed.
 */
package com.example.loseweight;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example: Robolectric is the app's host here. This plays the host's part: it starts the
 * launcher activity, follows the app to the home screen and into the player, and prints what they
 * show. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.loseweight");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        // Naming the resolved component makes the intent look as a launcher's would; a null from
        // resolveActivity would fail here.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        ShowActivity splash = Robolectric.buildActivity(ShowActivity.class, launcher).setup().get();
        System.out.println("Started " + info.activityInfo.name + ", waiting for its timer");
        Intent next = null;
        // Polls at most 100 times with 50 ms sleeps, about 5 s of real time. The real sleeps are
        // needed because idle() only runs tasks already due and does not move the looper clock.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).peekNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Home page 1:");
        for (int id : new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.text4}) {
            System.out.println("  " + ((TextView) home.findViewById(id)).getText());
        }
        home.findViewById(R.id.l1).performClick();
        // Unlike the peek at the splash, this removes the intent; a click that started nothing
        // fails at getComponent.
        Intent play = shadowOf(home).getNextStartedActivity();
        System.out.println("Opening " + play.getComponent().getShortClassName() + " for "
                + play.getStringExtra("com.wukongtv.player.stream_title"));

        // Set before the player is built, so its prepare finds a ten-minute stream that prepares
        // after 100 ms.
        Players.knowEveryStream();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        Players.createSurface(player.videoView, 1280, 720);
        // Advances the looper clock by 5000 ms, well past the 100 ms prepare.
        Players.idleFor(5000);
        System.out.println("Playing: " + player.videoView.isPlaying() + ", position "
                + player.videoView.getCurrentPosition() + " ms, labels "
                + player.timeNowView.getText() + " / " + player.timeEndView.getText());
    }
}
