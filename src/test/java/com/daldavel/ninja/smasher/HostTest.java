/*
 * Base class for the Robolectric tests. Before each test it gives every sound a playable length
 * and records each MediaPlayer that gets made, so that tests can find a sound's latest player with
 * player(). It also has helpers to tap a view with raw touch events and to read which resource a
 * background was made from.
 */
package com.daldavel.ninja.smasher;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric stands in for the phone; this gives it the sound decoder that it lacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void giveDecoder() {
        // Every source reports a duration of 1000 ms with no preparation delay, so players
        // prepare, play and complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The last player made for a sound in res/raw. */
    MediaPlayer player(int raw) {
        // The loop keeps overwriting found, so the last player made for this raw id wins; the
        // result is null if none was made.
        DataSource source = DataSource.toDataSource("android.resource://com.daldavel.ninja.smasher/" + raw);
        MediaPlayer found = null;
        for (MediaPlayer player : players) {
            if (source.equals(shadowOf(player).getDataSource())) found = player;
        }
        return found;
    }

    static void touch(View view, int action) {
        // The event is placed at time 0 and point 0,0, which lies inside any view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
