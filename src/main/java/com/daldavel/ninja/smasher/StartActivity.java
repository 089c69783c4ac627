/*
 * Runs the start screen: it creates looping background music that plays only when the
 * "receiveSound" extra is true (true if none was sent), gives the title a bundled font and
 * animates the play button. soundEnabled is the state both touch listeners share. Each touch
 * listener dims its button while pressed and acts on release. Play forwards the current sound flag
 * to GameActivity, stops and releases the player, then closes this screen; the sound button flips
 * the flag, the icon and playback. About opens SplashActivity on top without closing this screen.
 */
package com.daldavel.ninja.smasher;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

public class StartActivity extends AppCompatActivity {

    Button playButton;
    Button soundButton;
    Button aboutButton;
    TextView gameNameView;
    /**
     * The sound setting carried between screens; the sound button flips it and the play button
     * forwards it.
     */
    Boolean soundEnabled = true;
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        getSupportActionBar().hide();

        soundEnabled = getIntent().getBooleanExtra("receiveSound", true);

        // The player is created even when muted, so the sound button can start it later.
        mediaPlayer = MediaPlayer.create(StartActivity.this, R.raw.backgroundsound);
        mediaPlayer.setLooping(true);
        if (soundEnabled) {
            mediaPlayer.start();
        }

        playButton = findViewById(R.id.buttonPlayGame);
        gameNameView = findViewById(R.id.textViewGameName);
        aboutButton = findViewById(R.id.buttonAbout);
        soundButton = findViewById(R.id.buttonSound);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "orangejuice.ttf");
        gameNameView.setTypeface(typeface);

        final Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate);
        playButton.setAnimation(rotateAnimation);

        Animation slideupAmimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slideup);

        playButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Alpha 50 of 255 dims the pressed button; ACTION_UP restores full
                        // opacity.
                        playButton.getBackground().setAlpha(50);
                        break;

                    case MotionEvent.ACTION_UP:
                        playButton.getBackground().setAlpha(255);

                        Intent nextActivityintent = new Intent(StartActivity.this, GameActivity.class);
                        nextActivityintent.putExtra("receiveSound", soundEnabled);

                        // The player is stopped and released before finish() ends this screen.
                        mediaPlayer.stop();
                        mediaPlayer.release();

                        startActivity(nextActivityintent);
                        StartActivity.this.finish();

                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        soundButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        soundButton.getBackground().setAlpha(50);
                        break;

                    case MotionEvent.ACTION_UP:
                        soundButton.getBackground().setAlpha(255);
                        if (soundEnabled) {
                            soundButton.setBackgroundResource(R.drawable.soundoff);
                            soundEnabled = false;
                            // Pause rather than stop keeps the player prepared, so start() in the
                            // other branch resumes from the paused position.
                            mediaPlayer.pause();
                        } else {
                            soundButton.setBackgroundResource(R.drawable.soundon);
                            soundEnabled = true;
                            mediaPlayer.start();
                        }

                        break;
                }
                return false;
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // No finish() here, so going back returns to this screen with its music state.
                Intent intent = new Intent(StartActivity.this, SplashActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the back key or a rotation ends the music too.
        mediaPlayer.release();
    }
}
