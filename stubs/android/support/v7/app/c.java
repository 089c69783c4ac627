/*
 * Stand-in for the support library's activity base, which no registry serves under this name:
 * a plain android.app.Activity with the one member the game calls.
 */
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {

    /** The screen's action bar, from the framework. */
    public a e() {
        return new a(getActionBar());
    }
}
