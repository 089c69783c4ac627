/*
 * Robolectric tests of the start screen and the about splash. They find the launcher through the
 * manifest's launch intent, then check the title font loaded from assets, the looping music and
 * its release, the sound toggle, and the play button handing the sound choice to the game. The
 * about button is checked to open the splash screen, whose tiles carry rotate and translate
 * animations.
 */
package com.daldavel.ninja.smasher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTypeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends HostTest {

    static String fontOf(Typeface typeface) {
        // Robolectric records the font description a Typeface was made with, and the family name
        // there is the asset file name.
        return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    /** The start: the phone opens the manifest's launcher. */
    @Test
    public void launcherOpensTitleInAssetFontWithLoopingMusic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launch intent is resolved instead of naming StartActivity, so the cast
        // below also checks which activity is the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(launcher, launch).setup();
        StartActivity start = (StartActivity) shown.get();

        assertEquals("orangejuice.ttf", fontOf(start.gameNameView.getTypeface()));
        MediaPlayer music = player(R.raw.backgroundsound);
        assertTrue(music.isPlaying() && music.isLooping());
        // Leaving by the back key ends the music.
        shown.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        // player() returns the last player made, here the one for this second screen, which must
        // stay silent when sound is off.
        Robolectric.buildActivity(StartActivity.class, new Intent().putExtra("receiveSound", false)).setup();
        assertFalse(player(R.raw.backgroundsound).isPlaying());
    }

    @Test
    public void soundButtonSwitchesIconFlagAndMusic() {
        // Without the extra the screen starts with sound on, so the first tap turns it off.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MediaPlayer music = player(R.raw.backgroundsound);

        tap(start.soundButton);
        assertEquals(R.drawable.soundoff, drawableOf(start.soundButton));
        assertFalse(start.soundEnabled || music.isPlaying());

        tap(start.soundButton);
        assertEquals(R.drawable.soundon, drawableOf(start.soundButton));
        assertTrue(start.soundEnabled && music.isPlaying());
    }

    @Test
    public void playStartsGameWithSoundChoiceAndReleasesMusic() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Sound is switched off before play, so the game intent must carry false.
        tap(start.soundButton);
        tap(start.playButton);

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("receiveSound", true));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(R.raw.backgroundsound)).getState());
        assertTrue(start.isFinishing());
    }

    @Test
    public void aboutOpensSplashWithFontAndAnimatedTiles() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.aboutButton.performClick();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertEquals("orangejuice.ttf", fontOf(splash.nameView.getTypeface()));
        // tileViews holds twelve views: the first six rotate, and the last six slide and show text
        // in the asset font.
        for (int j = 0; j < 6; j++) {
            assertTrue(shadowOf(splash.tileViews[j]).getAnimations().get(0) instanceof RotateAnimation);
            assertTrue(shadowOf(splash.tileViews[j + 6]).getAnimations().get(0) instanceof TranslateAnimation);
            assertEquals("orangejuice.ttf", fontOf(splash.tileViews[j + 6].getTypeface()));
        }
    }
}
