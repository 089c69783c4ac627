/*
 * Runs one game round by round over sixteen tile buttons. A background thread drives the rounds:
 * each round it posts a step to the UI thread that starts the progress bar countdown, refills the
 * tiles with random types and shortens the next delay, then sleeps. Touch listeners turn taps into
 * score and life changes through applyTileEffect, store a higher score in shared preferences and
 * show the game-over dialog when lives reach zero. The UI thread and the game thread share the
 * fields; lives and roundDelay are read by the loop, so they are volatile. The loop ends when
 * lives run out or the activity is destroyed.
 */
package com.daldavel.ninja.smasher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

public class GameActivity extends AppCompatActivity {

    /**
     * Type of each tile in the current round: 1 apple, 2 pineapple, 3 orange, 4 bomb, 5 chilli, 6
     * heart, and 0 for a tile that has been tapped or reset, which matches no effect.
     */
    int[] tileTypes = new int[16];
    Button[] tileButtons = new Button[17];
    /**
     * Read by the game thread's loop condition and changed on the UI thread by taps; the game ends
     * once it reaches zero or below.
     */
    volatile int lives = 3;
    /**
     * A heart replaces the first chilli slot in the round whose assignment sees roundsSinceHeart
     * equal to this value or at least 10. The interval then grows by one, so the gaps between
     * hearts get longer: 5, then 6, and so on.
     */
    int heartInterval = 5;
    int roundsSinceHeart = 0;
    int score = 0;
    int highScore;
    /**
     * Milliseconds per round, used by the countdown and the thread's sleep; it starts at 5000 and
     * shrinks through shortenRoundDelay.
     */
    volatile int roundDelay = 5000;
    int bonusDelayThreshold = 0;
    /**
     * Per-round placement counts that assignTileTypes checks against its caps; resetTiles zeroes
     * them.
     */
    int appleCount = 0;
    int orangeCount = 0;
    int pineappleCount = 0;
    int chilliCount = 0;
    int bombCount = 0;
    int startDelay;

    Boolean soundEnabled;

    TextView scoreView;
    TextView lifeView;
    TextView lifeTextView;
    TextView lifeXView;
    /**
     * Resource id names resolved by name in onCreate; entry j becomes tileButtons[j], which pairs
     * with tileTypes[j].
     */
    String buttonIds[] =
            {"button0", "button1", "button2", "button3",
                    "button4", "button5", "button6", "button7",
                    "button8", "button9", "button10", "button11",
                    "button12", "button13", "button14", "button15"};

    ProgressBar progressBar;
    CountDownTimer countDownTimer;
    Thread gameThread;


    /*
    * Applies the effects of a tapped tile
    * */
    public void applyTileEffect(int i, int currentLives) {

        // currentLives is the life count when the tap arrived, so every effect is skipped once it
        // is zero and late taps change nothing. Bomb and chilli tiles play their own clip; every
        // other tile, including one already tapped, plays the hit clip.
        if (soundEnabled) {
            MediaPlayer tapSound;
            if (tileTypes[i] == 4) tapSound = MediaPlayer.create(this, R.raw.bombsound);
            else if (tileTypes[i] == 5) tapSound = MediaPlayer.create(this, R.raw.chilisound);
            else tapSound = MediaPlayer.create(this, R.raw.hit);
            // Each tap's player is released once its sound has played.
            tapSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            tapSound.start();
        }


        //apple
        if (tileTypes[i] == 1 && currentLives > 0) {
            // Fruit gains are 50, 30 and 20, shown as text on the tile until resetTiles clears it.
            score = score + 50;
            tileButtons[i].setText("+50");
        }

        //pineapple
        if (tileTypes[i] == 2 && currentLives > 0) {
            score = score + 30;
            tileButtons[i].setText("+30");
        }

        //orange
        if (tileTypes[i] == 3 && currentLives > 0) {
            score = score + 20;
            tileButtons[i].setText("+20");
        }

        //bomb
        if (tileTypes[i] == 4 && currentLives > 0) {
            // A bomb costs one life, turns the tile red and vibrates for 400 ms; the release
            // handler then checks for zero lives.
            lives--;
            tileButtons[i].setBackgroundResource(R.drawable.red);
            vibrate(400);
        }

        //heart
        if (tileTypes[i] == 6 && currentLives > 0 && lives <= 4) {
            // Adds a life only while lives are at most 4, so hearts cannot lift lives above 5.
            lives++;
        }

        //bonus
        if (tileTypes[i] == 10000 && currentLives > 0) {
            if (bonusDelayThreshold > 2500) roundDelay += 100;
            else roundDelay += 50;
        }

        //chilly
        if (tileTypes[i] == 5 && currentLives > 0) {
            if (currentLives > 0) {
                // Score drops by 100 but never below zero: 70 becomes 0 and 250 becomes 150.
                if (score >= 100) score = score - 100;
                else score = 0;
                tileButtons[i].setBackgroundResource(R.drawable.yellow);
                tileButtons[i].setText("-100");
                tileButtons[i].setTextColor(Color.RED);
                vibrate(100);
            }
        }

    }


    /*
    * Animates and sets duration of the progressbar
    * */
    public void startCountdown(int durationValue) {
        // Ticks every 100 ms and fills the bar with elapsed time. For a duration of 5000 with 1200
        // ms left, progress is 3800 of 5000.
        countDownTimer = new CountDownTimer(durationValue, 100) {
            public void onTick(long millisUntilFinished) {
                progressBar.setMax(durationValue);
                progressBar.setProgress(durationValue - (int) millisUntilFinished);
            }

            public void onFinish() {

            }
        }.start();
    }


    //helper method for vibration
    public void vibrate(int duration) {
        // Duration is in milliseconds, using the single-argument Vibrator call.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }


    /*
    * Sets up Listeners for tiles
    * */
    public void setTileListeners() {

        // Runs at the start of every round, so each tile's touch listener is replaced with a fresh
        // one bound to index z.
        for (int i = 0; i < 16; i++) {
            final int z = i;

            tileButtons[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            vibrate(50);
                            // Dims the tapped tile as feedback; resetTiles restores full alpha
                            // next round.
                            tileButtons[z].getBackground().setAlpha(50);
                            // The comparison uses the score before this tap's effect, so a gain
                            // from this tap is saved on a later press or when the loop ends.
                            if (score > highScore) {
                                saveHighScore();
                            }
                            loadHighScore();
                            applyTileEffect(z, lives);
                            // A tile counts once a round: later taps find it empty.
                            tileTypes[z] = 0;
                            break;

                        case MotionEvent.ACTION_UP:
                            scoreView.setText(score + "");
                            lifeView.setText(lives + "");
                            if (lives <= 0) {
                                showGameOverDialog();

                            }
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the button's own touch
                    // handling still runs.
                    return false;
                }


            });
        }
    }


    public void saveHighScore() {
        // The best score lives under key "high" in the private preferences file "myPrefsKey";
        // apply writes it asynchronously.
        SharedPreferences settings = getSharedPreferences("myPrefsKey",
                MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();
        e.putInt("high", score);
        e.apply();
    }

    public void loadHighScore() {
        SharedPreferences settings = getSharedPreferences("myPrefsKey",
                MODE_PRIVATE);
        // Reading from SharedPreferences
        highScore = settings.getInt("high", 0);
    }

    public void shortenRoundDelay() {

        // The first matching band wins, so 3000 falls to 2950, not 2900. From 5000 it takes 20
        // rounds to reach 3000. Once the delay drops below 1200, no band matches and it stops
        // shrinking.
        if (roundDelay > 3000) roundDelay -= 100;
        else if (roundDelay >= 2500 && roundDelay <= 3000) roundDelay -= 50;
        else if (roundDelay >= 2000 && roundDelay <= 2500) roundDelay -= 25;
        else if (roundDelay >= 1500 && roundDelay <= 2000) roundDelay -= 15;
        else if (roundDelay >= 1200 && roundDelay <= 1500) roundDelay -= 7;

    }


    /*
    * Updates the score and life TextViews
    * Calls resetTiles() and assignTileTypes() methods
    *
    * */
    public void updateHud() {
        // Used once in onCreate to show the first board before the loop's first round.
        scoreView.setText(score + "");
        lifeView.setText(lives + "");
        resetTiles();
        assignTileTypes();
    }


    /*
    * Assigns random types to the 16 tiles
    * Each tile type has a maximum count, tiles are reassigned if the tile type count is full
    * */
    public void assignTileTypes() {
        Random rand = new Random();
        // A pick of 0, or of a type at its cap, steps i back so the same tile is drawn again. The
        // caps 3+3+3+3+4 add up to exactly 16, so a full board always holds three apples,
        // pineapples, oranges and bombs, plus four chilli or heart tiles. Placement stops only
        // when every cap is reached, so the counts must be zero on entry.
        for (int i = 0; i < 16; i++) {
            tileTypes[i] = rand.nextInt(6);

            if (tileTypes[i] == 1) {
                if (appleCount < 3) {
                    tileButtons[i].setBackgroundResource(R.drawable.apple);
                    appleCount++;
                } else {
                    tileTypes[i] = 0;
                    i--;
                }


            } else if (tileTypes[i] == 2) {
                if (pineappleCount < 3) {
                    tileButtons[i].setBackgroundResource(R.drawable.pineapple);
                    pineappleCount++;
                } else {
                    tileTypes[i] = 0;
                    i--;
                }

            } else if (tileTypes[i] == 3) {
                if (orangeCount < 3) {
                    tileButtons[i].setBackgroundResource(R.drawable.orange);
                    orangeCount++;
                } else {
                    tileTypes[i] = 0;
                    i--;
                }

            } else if (tileTypes[i] == 4) {
                if (bombCount < 3) {
                    tileButtons[i].setBackgroundResource(R.drawable.bomb);
                    bombCount++;
                } else {
                    tileTypes[i] = 0;
                    i--;
                }
            } else if (tileTypes[i] == 5) {
                if (chilliCount < 4) {
                    // Only the first type-5 placement in such a round becomes a heart (type 6),
                    // because roundsSinceHeart is reset at once. The heart still uses up one of
                    // the four chilli slots.
                    if (roundsSinceHeart == heartInterval || roundsSinceHeart >= 10) {
                        tileButtons[i].setBackgroundResource(R.drawable.heart);
                        tileTypes[i] = 6;
                        heartInterval++;
                        roundsSinceHeart = 0;
                    } else tileButtons[i].setBackgroundResource(R.drawable.chilly);
                    chilliCount++;
                } else {
                    tileTypes[i] = 0;
                    i--;
                }
            } else i--;
        }
    }


    /*
    * Sets each tile's alpha into initial value
    * Clears the text from the tiles
    * Sets each tile's value into 0
    * */
    public void resetTiles() {

        // Restores alpha after taps, clears gain text and zeroes the type counts that
        // assignTileTypes needs at zero.
        for (int i = 0; i < 16; i++) {
            tileButtons[i].getBackground().setAlpha(255);
            tileButtons[i].setText("");
            tileTypes[i] = 0;
            appleCount = 0;
            orangeCount = 0;
            pineappleCount = 0;
            bombCount = 0;
            chilliCount = 0;
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_game);

        //Animations to be used in the views
        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup);

        //Hud related views
        scoreView = findViewById(R.id.textViewScore);
        lifeView = findViewById(R.id.textViewLife);
        lifeTextView = findViewById(R.id.textViewLifeText);
        lifeXView = findViewById(R.id.textViewlifeX);
        progressBar = findViewById(R.id.progressBar2);

        //Change the typeface of views
        Typeface face = Typeface.createFromAsset(getAssets(), "orangejuice.ttf");
        scoreView.setTypeface(face);
        lifeView.setTypeface(face);
        lifeXView.setTypeface(face);
        lifeTextView.setTypeface(face);

        //Get the sound settings of the player and play background sound
        // Sound stays on when the launching intent carries no setting.
        soundEnabled = getIntent().getBooleanExtra("receiveSound", true);
        // The background player is created even when sound is off, because the loop's end stops
        // and releases it either way.
        final MediaPlayer backgroundSound = MediaPlayer.create(this, R.raw.backgroundsound);
        backgroundSound.setLooping(true);
        if (soundEnabled) backgroundSound.start();

        startDelay = roundDelay;

        /*
        * Assigning buttons(tiles) to buttonIds
        * Animating the buttons as the application loads
        * */
        for (int j = 0; j < 16; j++) {
            // Looks up each tile's view id by its name in buttonIds.
            int resID = getResources().getIdentifier(buttonIds[j], "id", getPackageName());
            tileButtons[j] = findViewById(resID);
            // Tiles 0, 3, 6, 9, 12 and 15 slide up; the others rotate.
            if (j % 3 == 0) tileButtons[j].setAnimation(slide);
            else tileButtons[j].setAnimation(rotate);
        }

        /*
        * Sets up hud and intial tile properties
        * */
        updateHud();

        //Animates life text
        lifeXView.setAnimation(rotate);

        /*
        * Thread for the game loop
        * Calls different methods on each round.
        * */
        gameThread = new Thread() {
            @Override
            public void run() {
                // Exits when lives reach zero or below, or when the activity is destroyed.
                while (lives > 0 && !isDestroyed()) {
                    try {
                        if (lives != 0) {
                            // Tile and progress bar views may only be touched on the UI thread, so
                            // the round's setup is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setTileListeners(); /** sets the listeners for the tiles(buttons)*/
                                    startCountdown(roundDelay);/** Starts the countdown for the progressbar*/
                                    // resetTiles must come before assignTileTypes so the type
                                    // counts start from zero.
                                    resetTiles();/**Resets the tiles to ditch the previously assigned level*/
                                    assignTileTypes();/**Assigns new level */
                                    // Runs after startCountdown, so the bar for this round uses
                                    // the delay before it is shortened.
                                    shortenRoundDelay();/** shortens the round delay*/
                                    roundsSinceHeart++;

                                }
                            });

                            // The game thread waits here between rounds; an interrupt from
                            // onDestroy ends the wait, and the loop then checks isDestroyed.
                            Thread.sleep(roundDelay); /** delays the game loop*/


                        } else {
                            // On this path the score is saved only if it beats the last loaded
                            // high score.
                            if (score > highScore) {
                                saveHighScore();
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The background music stops and is released once lives run out or the screen
                // is destroyed, and the loop ends.
                backgroundSound.stop();
                backgroundSound.release();
            }
        };
        gameThread.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wakes the game loop from its sleep so that it sees the screen is gone and ends.
        gameThread.interrupt();
    }

    /*
    * Shows the dialog when lives = 0
    * */
    public void showGameOverDialog() {
        // Reloads the stored best so the dialog shows the value in preferences.
        loadHighScore();
        String str = "Your Score : " + String.valueOf(score) + "\n" + "Top Score: " + highScore;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(str)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Try Again ends this screen and opens StartActivity, passing the sound
                        // setting on under the same extra name that onCreate reads.
                        Intent i = new Intent(GameActivity.this, StartActivity.class);
                        i.putExtra("receiveSound", soundEnabled);
                        finish();
                        startActivity(i);
                        dialog.dismiss();
                    }
                });

        builder.show();
    }
}
