/*
 * Shows the splash layout with the action bar hidden and gives the name text a custom font from
 * assets. Twelve text views are looked up by name: the first six rotate, and the next six slide up
 * and take the same font.
 */
package com.daldavel.ninja.smasher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {
    TextView tileViews[] = new TextView[13];
    TextView nameView;
    String tileViewIds[] = {
            "textView0", "textView1", "textView2",
            "textView3", "textView4", "textView5",
            "textView00", "textView01", "textView02",
            "textView03", "textView04", "textView05",

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup);

        nameView = findViewById(R.id.textViewName);
        Typeface face = Typeface.createFromAsset(getAssets(), "orangejuice.ttf");
        nameView.setTypeface(face);

        // Indices 0 to 5 come from the first row of names in tileViewIds and get the rotate
        // animation.
        for (int j = 0; j < 6; j++) {
            int resID = getResources().getIdentifier(tileViewIds[j], "id", getPackageName());
            tileViews[j] = findViewById(resID);
            tileViews[j].setAnimation(rotate);
        }
        // Indices 6 to 11 come from the second row of names and slide up with the custom typeface.
        for (int j = 6; j < 12; j++) {
            int resID = getResources().getIdentifier(tileViewIds[j], "id", getPackageName());
            tileViews[j] = findViewById(resID);
            tileViews[j].setAnimation(slide);
            tileViews[j].setTypeface(face);
        }


    }
}
