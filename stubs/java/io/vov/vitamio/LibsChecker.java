package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the Vitamio video player library (not served): the check that the player's native
 * libraries are in place. The stand-in needs none, so they always are.
 */
public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
