package com.unity3d.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.ironsource.ironsourcesdkdemo.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ISCTest {

    @org.junit.Test
    public void foreignPackageIsSentHomeAndKilled() {
        Test screen = Robolectric.buildActivity(Test.class).setup().get();

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @org.junit.Test
    public void encodeIsLowerCaseHexMd5() {
        Test screen = Robolectric.buildActivity(Test.class).setup().get();

        assertEquals("900150983cd24fb0d6963f7d28e17f72", new ISC(screen).Encode("abc"));
    }
}
