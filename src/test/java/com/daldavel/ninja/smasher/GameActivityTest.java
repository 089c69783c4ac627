/*
 * Robolectric tests of GameActivity that check its deal of tiles, its scoring, its round timing
 * and its game-over dialog, driving the game's background loop thread from the test thread. open
 * builds the activity with a sound choice, which starts the loop. roundAfter idles the main looper
 * until the loop has posted a new round, and endGameLoop stops and joins the loop after each test
 * so that no loop thread lives on into the next test. The tests read and overwrite the activity's
 * package-visible fields directly (tileTypes, score, lives, roundDelay), then tap tiles through
 * the HostTest helpers.
 */
package com.daldavel.ninja.smasher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameActivityTest extends HostTest {

    ActivityController<GameActivity> shown;
    GameActivity game;

    /**
     * setup() carries the activity through create, start and resume, so the game loop is already
     * running on return; the sound choice travels as the "receiveSound" extra.
     */
    void open(boolean sound) {
        shown = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("receiveSound", sound))
                .setup();
        game = shown.get();
    }

    /** The game loop's thread, while it runs. */
    static Thread gameLoop() {
        // The loop is found as the one live thread whose class is nested in GameActivity; null
        // means no loop is alive, as before a start or after a join.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == GameActivity.class) return thread;
        }
        return null;
    }

    /** Waits for the game loop to post a round after the given one, and runs it. */
    void roundAfter(int round) throws InterruptedException {
        // Polls at most 250 times at 20 ms, about 5 s; each idle runs what the loop has posted,
        // which is when roundsSinceHeart changes. A timeout does not fail here, so the assertions
        // that follow catch it.
        for (int n = 0; n < 250 && game.roundsSinceHeart == round; n++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Ends the game loop, cutting short the round that it sleeps through. */
    @After
    public void endGameLoop() throws InterruptedException {
        Thread loop = gameLoop();
        if (loop == null) return;
        // Lives are zeroed before the interrupt so that the loop, woken early from its sleep, does
        // not start another round, and the join can then return.
        game.lives = 0;
        loop.interrupt();
        loop.join();
    }

    /** How many tiles of each type, 0 to 6, are dealt. */
    int[] dealt() {
        // Indexed by tile type. The tests treat 0 as blank, 1 to 4 as the apple, pineapple, orange
        // and bomb, 5 as the chilli and 6 as the heart.
        int[] counts = new int[7];
        for (int type : game.tileTypes) counts[type]++;
        return counts;
    }

    @Test
    public void opensWithHudDealtTilesAndMusic() throws InterruptedException {
        open(true);

        assertEquals("0", game.scoreView.getText().toString());
        assertEquals("3", game.lifeView.getText().toString());
        // Across the 16 tiles this expects three each of types 1 to 4, four chillies, and no
        // blanks or hearts.
        assertArrayEquals(new int[] {0, 3, 3, 3, 3, 4, 0}, dealt());
        int[] art = {0, R.drawable.apple, R.drawable.pineapple, R.drawable.orange, R.drawable.bomb,
                R.drawable.chilly};
        // art is indexed by tile type, and type 0 maps to 0, meaning no drawable.
        for (int i = 0; i < 16; i++) assertEquals(art[game.tileTypes[i]], drawableOf(game.tileButtons[i]));
        assertTrue(player(R.raw.backgroundsound).isPlaying());

        // Leaving the screen with lives left ends the loop and the music.
        Thread loop = gameLoop();
        // The loop thread is captured before destroy because it may no longer be found once the
        // activity is gone.
        shown.destroy();
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(R.raw.backgroundsound)).getState());
    }

    @Test
    public void roundRedealsRestartsCountdownAndShortensDelay() throws InterruptedException {
        open(true);
        roundAfter(0);
        // One round has passed, so the starting 5000 ms delay has been shortened once, by 100.
        assertEquals(4900, game.roundDelay);
        // The round is cut short, so its countdown, which would have run out by now, is ended.
        game.countDownTimer.cancel();
        // The board is scribbled over so that the next round is seen to redeal the types and clear
        // the tile text.
        Arrays.fill(game.tileTypes, 0);
        game.tileButtons[0].setText("+50");
        // Interrupting wakes the loop from its round delay, so round 2 comes at once instead of
        // after 4900 ms.
        gameLoop().interrupt();
        roundAfter(1);

        assertArrayEquals(new int[] {0, 3, 3, 3, 3, 4, 0}, dealt());
        assertEquals("", game.tileButtons[0].getText().toString());
        assertEquals(4800, game.roundDelay);
        int progress = game.progressBar.getProgress();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The bar's maximum stays at 4900, the delay before this round shortened it to 4800, and
        // over 1200 ms of idling the progress rises by 1200, one unit per millisecond.
        assertEquals(4900, game.progressBar.getMax());
        assertEquals(progress + 1200, game.progressBar.getProgress());
    }

    @Test
    public void heartReplacesOneChilliWhenItsIntervalIsReached() {
        open(true);
        // For each row the board is redealt and the hearts are counted: 5 rounds against an
        // interval of 5 and 10 against 6 give one heart, while 7 against 6 gives none; a heart
        // always takes a chilli's place, so the two together stay at 4.
        int[][] rounds = {{5, 5, 1}, {7, 6, 0}, {10, 6, 1}};  // rounds since heart, interval, hearts
        for (int[] round : rounds) {
            game.roundsSinceHeart = round[0];
            game.heartInterval = round[1];
            game.resetTiles();
            game.assignTileTypes();
            assertEquals(round[2], dealt()[6]);
            assertEquals(4, dealt()[5] + dealt()[6]);
        }
        assertEquals(7, game.heartInterval);
        assertEquals(0, game.roundsSinceHeart);
    }

    @Test
    public void roundDelayShrinksInStepsUntilBelow1200() {
        // A bare instance with no lifecycle is enough, since only the delay arithmetic is under
        // test.
        GameActivity game = new GameActivity();
        // The step shrinks with the delay: 100 above 3000, 50 at 3000 and 2500, 25 at 2000, 15 at
        // 1500 and 7 at 1200; at 1193, below 1200, it stops.
        int[][] steps = {{5000, 4900}, {3000, 2950}, {2500, 2450}, {2000, 1975}, {1500, 1485},
                {1200, 1193}, {1193, 1193}};
        for (int[] step : steps) {
            game.roundDelay = step[0];
            game.shortenRoundDelay();
            assertEquals(step[1], game.roundDelay);
        }
    }

    @Test
    public void tappedTilesScoreOnPressAndShowOnRelease() throws InterruptedException {
        open(true);
        roundAfter(0);
        int[] types = {1, 2, 3, 4};
        String[] texts = {"+50", "+30", "+20", ""};
        for (int i = 0; i < 4; i++) game.tileTypes[i] = types[i];

        // The score changes on the press (50) while the HUD still shows 0; the HUD and tile text
        // update on the release.
        touch(game.tileButtons[0], MotionEvent.ACTION_DOWN);
        assertEquals(50, game.score);
        assertEquals("0", game.scoreView.getText().toString());
        touch(game.tileButtons[0], MotionEvent.ACTION_UP);
        for (int i = 1; i < 4; i++) tap(game.tileButtons[i]);

        for (int i = 0; i < 4; i++) assertEquals(texts[i], game.tileButtons[i].getText().toString());
        // 50 + 30 + 20, the bomb adds nothing, but it costs a life (3 to 2), turns its tile red
        // and vibrates for 400 ms.
        assertEquals("100", game.scoreView.getText().toString());
        assertEquals("2", game.lifeView.getText().toString());
        assertEquals(R.drawable.red, drawableOf(game.tileButtons[3]));
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        assertTrue(player(R.raw.bombsound).isPlaying());

        // A tile counts once a round, and each tap makes one player, released once it has played.
        tap(game.tileButtons[0]);
        tap(game.tileButtons[3]);
        assertEquals(100, game.score);
        assertEquals(2, game.lives);
        // Seven players: the background music plus one for each of the six taps, counted ones or
        // not.
        assertEquals(7, players.size());
        // HostTest gives every sound a 1000 ms length, so after a second the hit sound has
        // completed and its player is released.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(R.raw.hit)).getState());
    }

    @Test
    public void chilliStopsAtZeroAndHeartsStopAtFive() throws InterruptedException {
        open(true);
        roundAfter(0);
        game.tileTypes[0] = 5;
        game.tileTypes[1] = 6;
        game.score = 150;
        game.lives = 4;

        tap(game.tileButtons[0]);
        // A chilli takes 100 off, 150 to 50; the next one would give -50 but the score stops at 0.
        assertEquals(50, game.score);
        assertEquals("-100", game.tileButtons[0].getText().toString());
        assertEquals(Color.RED, game.tileButtons[0].getCurrentTextColor());
        assertEquals(R.drawable.yellow, drawableOf(game.tileButtons[0]));
        assertTrue(player(R.raw.chilisound).isPlaying());
        // Writing the type back lets the same tile count a second time in this round.
        game.tileTypes[0] = 5;
        tap(game.tileButtons[0]);
        assertEquals(0, game.score);

        tap(game.tileButtons[1]);
        game.tileTypes[1] = 6;
        tap(game.tileButtons[1]);
        // The lives go from 4 to 5 on the first heart and stay at 5 on the second.
        assertEquals(5, game.lives);
    }

    @Test
    public void highScoreIsSavedWhenPassedAtAPress() throws InterruptedException {
        open(true);
        roundAfter(0);
        SharedPreferences prefs = game.getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE);
        prefs.edit().putInt("high", 40).commit();
        game.tileTypes[0] = 1;

        tap(game.tileButtons[0]);
        // The save is checked at a press against the score as it stood then, so the 50 from the
        // first tap is written only at the next press.
        assertEquals(40, prefs.getInt("high", 0));
        tap(game.tileButtons[0]);
        assertEquals(50, prefs.getInt("high", 0));
        assertEquals(50, game.highScore);
    }

    @Test
    public void lastLifeEndsGameWithScoreDialogAndTryAgain() throws InterruptedException {
        // Without sound, the background music never plays and no bomb player is ever made.
        open(false);
        roundAfter(0);
        game.score = 70;
        game.lives = 1;
        game.tileTypes[0] = 4;
        game.tileTypes[1] = 1;

        tap(game.tileButtons[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The bomb takes the last life at a score of 70, so the dialog shows 70 as both the score
        // and the top score.
        assertEquals("Your Score : 70\nTop Score: 70", message.getText().toString());
        tap(game.tileButtons[1]);
        // Taps after the game has ended no longer score.
        assertEquals(70, game.score);
        assertFalse(player(R.raw.backgroundsound).isPlaying());
        assertNull(player(R.raw.bombsound));

        endGameLoop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(R.raw.backgroundsound)).getState());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // Try again goes back to the start screen, passing on the sound choice, and finishes the
        // game.
        assertFalse(next.getBooleanExtra("receiveSound", true));
        assertTrue(game.isFinishing());
    }
}
