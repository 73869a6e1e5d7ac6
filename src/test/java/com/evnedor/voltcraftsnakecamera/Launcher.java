/*
 * Starts the manifest's launcher activity under Robolectric and prints the visible view tree, so
 * the first screen can be inspected from a test run. start finds and checks the activity, and
 * print walks the views depth first.
 */
package com.evnedor.voltcraftsnakecamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric the way the launcher does and prints what its first screen
 * shows: mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built from the manifest's launcher entry; null when no activity is declared as a
        // launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", launch);
        // asSubclass fails at once if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // The window must be shown and the activity not finishing, which catches a screen that
        // closes itself in onCreate.
        assertTrue("the app did not start", !activity.isFinishing() && activity.getWindow().getDecorView().isShown());
        System.out.println("Started " + screen.getSimpleName() + "; on screen:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // Only ids above zero are looked up as resource names.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        // Empty text is left out, so only labels that show something are quoted.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so a child of a root printed at "  " is printed at "
                // ".
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
