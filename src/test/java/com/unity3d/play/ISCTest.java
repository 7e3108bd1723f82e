/*
 * Robolectric tests of ISC, run mostly through the second screen. Every https request is answered
 * from the static config string, and RxJava's computation timers run on a TestScheduler that each
 * test steps by hand. Io and main-thread work runs at once on the thread that schedules it. The
 * answering helper sets the body, waits for the request, lets it return and then drains the main
 * looper. Each test therefore sees the app's reaction to that body before it checks the log tags
 * IronSource, ISC, MobileAds and FirebaseAnalytics.
 */
package com.unity3d.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import androidx.preference.PreferenceManager;

import com.ironsource.ironsourcesdkdemo.Test;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ISCTest {
    /**
     * The id has spaces around key1 while the tests expect "init key1", so the value is trimmed
     * before it reaches IronSource.init; init, pe1 and pe2 feed the interstitial timing checked
     * below.
     */
    private static final String CONFIG = "[{\"status\":\"true\",\"id\":\" key1 \",\"init\":\"15\",\"pe1\":\"20\","
            + "\"pe2\":\"30\",\"id1\":\"app-open-unit-1\",\"id2\":\"unit-2\",\"id3\":\"unit-3\"}]";

    /**
     * Handshake between the test thread and the request thread: asked tells the test that a config
     * read began, and answer lets that read return, so config is already set before any byte is
     * served.
     */
    private static final Semaphore asked = new Semaphore(0);
    private static final Semaphore answer = new Semaphore(0);
    /**
     * Volatile because it is written on the test thread and read on the thread that serves the
     * request.
     */
    private static volatile String config = "[]";
    private final TestScheduler time = new TestScheduler();

    /** Answers the app's config request, whatever its address, with the test's JSON. */
    @BeforeClass
    public static void answerConfigRequests() {
        // URL accepts this factory only once per JVM and throws on a second call, hence
        // @BeforeClass; other protocols get null and fall back to the built-in handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    @Override public void connect() {}
                    @Override public void disconnect() {}
                    @Override public boolean usingProxy() { return false; }
                    @Override public int getResponseCode() { return 200; }
                    @Override public InputStream getInputStream() {
                        asked.release();
                        // Blocks until answering releases it, so the body returned is the one that
                        // the current test set.
                        answer.acquireUninterruptibly();
                        return new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    @Before
    public void stepTimeByHand() {
        // Both are static and outlive a single test; without this reset the once-only app-open
        // flag and listeners left by earlier screens would carry over and add extra events.
        ISC.OpenAdsShowOK = false;
        IronSource.impressionDataListeners.clear();
        // Computation timers now fire only when a test calls time.advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetTime() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** Opens what sends the config request, answers it with the body and waits for the answer to arrive. */
    private static <T> T answering(String body, Supplier<T> opener) throws InterruptedException {
        config = body;
        T opened = opener.get();
        // Fails the test if no config request arrives within 10 seconds.
        assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
        answer.release();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Waits up to about 10 seconds (1000 × 10 ms) for the request thread to post its result to
        // the main looper, then runs everything queued there.
        for (int i = 0; i < 1000 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
        return opened;
    }

    /** Opens the second screen, as the home screen's button does. */
    private static Test openWith(String body) throws InterruptedException {
        // setup() runs create, start and resume, so onCreate has already started the config
        // request by the time answering waits for it.
        return answering(body, () -> Robolectric.buildActivity(Test.class).setup().get());
    }

    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).collect(Collectors.toList());
    }

    @org.junit.Test
    public void foreignPackageIsSentHomeAndKilled() throws InterruptedException {
        // With an empty array as config, the screen must start the home intent and kill its own
        // process, which ShadowProcess records without doing it.
        Test screen = openWith("[]");

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @org.junit.Test
    public void encodeIsLowerCaseHexMd5() throws InterruptedException {
        // The ISC constructor alone sends the config request, so even a plain Activity goes
        // through answering; the expected value is the MD5 of "abc" as 32 lower-case hex digits.
        ISC isc = answering("[]", () -> new ISC(Robolectric.buildActivity(Activity.class).setup().get()));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", isc.Encode("abc"));
    }

    @org.junit.Test
    public void configStartsIronSourceAndShowsTheAppOpenAdOnce() throws InterruptedException {
        openWith(CONFIG);

        // A single IronSource line shows that init ran once with the trimmed key, and a single
        // MobileAds line shows that the id1 app-open ad was shown once.
        assertEquals(List.of("init key1"), messages("IronSource"));
        assertTrue(messages("ISC").contains("MobileAds onInitializationComplete"));
        assertEquals(List.of("app-open ad shown app-open-unit-1"), messages("MobileAds"));
        assertTrue(ISC.OpenAdsShowOK);
    }

    @org.junit.Test
    public void configSwitchedOffOrNotAnArrayLeavesTheAdsAlone() throws InterruptedException {
        // First the entry with status false, then the same object without its brackets; neither
        // may start IronSource or show the app-open ad.
        openWith(CONFIG.replace("\"true\"", "\"false\""));
        openWith(CONFIG.substring(1, CONFIG.length() - 1));

        assertEquals(List.of(), messages("IronSource"));
        assertFalse(messages("ISC").contains("MobileAds onInitializationComplete"));
        assertFalse(ISC.OpenAdsShowOK);
    }

    @org.junit.Test
    public void interstitialShowsWhenTheCountdownRunsOutThenWaitsWithinPe1ToPe2() throws InterruptedException {
        openWith(CONFIG);

        // In scheduler time there is nothing by 5.1 s, the first interstitial by 10.1 s, no second
        // one by 25.1 s and the second by 40.1 s. So the wait after a show lies between 15 and 35
        // s.
        time.advanceTimeBy(5100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("init key1"), messages("IronSource"));
        time.advanceTimeBy(5000, TimeUnit.MILLISECONDS);
        assertEquals(List.of("init key1", "interstitial shown"), messages("IronSource"));
        time.advanceTimeBy(15000, TimeUnit.MILLISECONDS);
        assertEquals(2, messages("IronSource").size());
        time.advanceTimeBy(15000, TimeUnit.MILLISECONDS);
        assertEquals(List.of("init key1", "interstitial shown", "interstitial shown"), messages("IronSource"));
    }

    @org.junit.Test
    public void impressionsAreLoggedAndRevenueSummedUntilOneCent() throws InterruptedException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(openWith(CONFIG));
        ImpressionData impression = new ImpressionData("net1", "interstitial", "instance1", 0.004);

        // Each pass gives 0.004 to every registered listener. The cache reads 0.004, then 0.008,
        // and the third add reaches 0.012, at least one cent, so it drops back to 0.
        for (int i = 1; i <= 3; i++) {
            IronSource.impressionDataListeners.forEach(listener -> listener.onImpressionSuccess(impression));
            assertEquals(i < 3 ? 0.004f * i : 0f, preferences.getFloat("TroasCache", -1), 1e-6);
        }

        List<String> events = messages("FirebaseAnalytics");
        // Three impressions each log paid_ad_impression and ad_impression, six events, and
        // reaching the cent adds Daily_Ads_Revenue as the seventh.
        assertEquals(7, events.size());
        assertTrue(events.get(0).startsWith("paid_ad_impression ") && events.get(1).startsWith("ad_impression "));
        for (String field : new String[]{"ad_platform=ironSource", "ad_source=net1", "ad_format=interstitial",
                "ad_unit_name=instance1", "currency=USD", "value=0.004"}) {
            assertTrue(events.get(0), events.get(0).contains(field));
        }
        assertTrue(events.get(6), events.get(6).startsWith("Daily_Ads_Revenue "));
    }
}
