/*
 * Robolectric tests of the Starter home screen, each on a fresh Starter built through create,
 * start and resume. They check its layout and window flags, the Wortise set-up that the stubs log
 * and the intents its two buttons start. They also cover the back-press toast and the handling of
 * the storage permission request and its answer.
 */
package unity3d.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.Slbazer.Craftsman4.R;
import com.ironsource.ironsourcesdkdemo.Test;
import com.mojang.minecraftpe.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    private static Starter open() {
        return Robolectric.buildActivity(Starter.class).setup().get();
    }

    /**
     * Clicks the button and returns the class name of the intent it started; each call takes that
     * intent off the shadow's queue.
     */
    private static String startedBy(Starter starter, int buttonId) {
        starter.findViewById(buttonId).performClick();
        return shadowOf(starter).getNextStartedActivity().getComponent().getClassName();
    }

    @org.junit.Test
    public void homeScreenOpensFullScreenWithWortiseInTestMode() {
        Starter starter = open();

        assertEquals("Play", ((android.widget.Button) starter.findViewById(R.id.button2)).getText().toString());
        assertTrue(starter.findViewById(R.id.openSecondActivityBtn).isShown());
        // Passes when there is no action bar at all or when it is hidden.
        assertFalse(starter.getActionBar() != null && starter.getActionBar().isShowing());
        // The decor view must carry the fullscreen system-UI bit; the mask keeps the other flags
        // out of the check.
        assertNotEquals(0, starter.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        String log = ShadowLog.getLogsForTag("Wortise").toString();
        // All three lines come from the Wortise stubs: initialize, setTestEnabled(true) and
        // AppOpenManager.loadAd.
        assertTrue(log, log.contains("initialized") && log.contains("test mode true") && log.contains("loading app-open ad"));
    }

    @org.junit.Test
    public void buttonsOpenTheGameAndTheSecondScreen() {
        Starter starter = open();

        assertEquals(MainActivity.class.getName(), startedBy(starter, R.id.button2));
        assertEquals(Test.class.getName(), startedBy(starter, R.id.openSecondActivityBtn));
    }

    @org.junit.Test
    public void backShowsTheWaitToastAndStays() {
        Starter starter = open();

        starter.onBackPressed();

        assertEquals("Please wait for a while when Game is loading...", ShadowToast.getTextOfLatestToast());
        assertFalse(starter.isFinishing());
    }

    @org.junit.Test
    public void storagePermissionIsAskedForAndItsRefusalClosesTheScreen() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Starter refused = open();
        // Opening without the permission must request WRITE_EXTERNAL_STORAGE with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(storage[0], request.requestedPermissions[0]);

        // Answers go straight to the screen: a denial must show a toast and finish, a grant must
        // leave it open.
        refused.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is required to proceed", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        Starter granted = open();
        granted.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());

        // Once the app holds the permission, a new screen asks for nothing, so
        // getLastRequestedPermission is null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }
}
