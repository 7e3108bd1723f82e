/*
 * Echoes all log output to stdout and builds the manifest's launcher screen through Robolectric,
 * then walks its view tree for buttons. It can also click one and build the screen that the
 * click's intent names, then keep the main looper running for about two seconds.
 */
package unity3d.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, run by the README's start command (outside surefire's test pattern). It plays the
 * device's part only: starts the launcher activity that the manifest declares, prints its buttons
 * and the app's log lines and, given -Dtap=<view id name>, taps that button and starts the
 * activity that the tap asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the launcher activity from the manifest; if none is
        // declared it returns null, and open then fails on it.
        Activity home = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        printButtons(home.findViewById(android.R.id.content));

        String tap = System.getProperty("tap");
        if (tap != null) {
            System.out.println("tap " + tap);
            home.findViewById(home.getResources().getIdentifier(tap, "id", context.getPackageName())).performClick();
            // getNextStartedActivity returns the intent that the click recorded; a button that
            // starts nothing gives null here.
            open(shadowOf(home).getNextStartedActivity());
            // Twenty rounds of a 100 ms sleep and an idle give background work about two seconds
            // to post results, which the main looper then runs.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("screen " + name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Depth-first walk, with Button tested before ViewGroup; getResourceEntryName throws for a
     * button that has no id.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("button " + view.getResources().getResourceEntryName(view.getId())
                    + ": " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
