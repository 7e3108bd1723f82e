/*
 * Runs a remotely configured ad flow for one activity. The constructor MD5-hashes the app's
 * package name and compares it with a fixed hex digest; on a mismatch it sends the user to the
 * home screen and kills the process, otherwise it fetches a JSON config with Volley. ParseData
 * reads the key, ad unit ids and wait bounds from the config and, only when its status is "true",
 * calls InitAd to start IronSource and, for an open-ad unit id longer than 10 characters,
 * MobileAds and an app-open ad load. CheckLoadAd starts a 5-second tick that counts
 * current_time_pass down and shows an IronSource interstitial once it reaches zero and no app-open
 * ad is showing, then draws a new random wait. Impression callbacks send revenue to Firebase
 * Analytics and also add it to a SharedPreferences total, which is logged as its own event once it
 * reaches 0.01.
 */
package com.unity3d.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in InitAd as the IronSource impression listener, so onImpressionSuccess fires for
 * each paid impression.
 */
public class ISC implements ImpressionDataListener {

    private static final String TAG = "ISC";
    /**
     * Used for the request queue, SDK setup, the isDestroyed check on each tick and as the host
     * for app-open ads.
     */
    private final Activity activity_context;

    private String status;
    /**
     * These string defaults stay in place when the config omits the keys, and ParseData parses
     * them into the int fields below.
     */
    private String init = "0";
    private String minPassTimeText= "90";
    private String maxPassTimeText = "150";
    private String openAdUnitId = "";
    private String adUnitId2 = "";
    private String adUnitId3 = "";
    private int minPassTime = 90;
    private int maxPassTime = 150;
    /**
     * Seconds left before an interstitial may show, lowered by 5 on each tick. It starts from the
     * config's "init" value, 0 by default, so the first ready interstitial can show at once.
     */
    private int current_time_pass = 0;
    private String APP_KEY = "";

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppOpenAdManager appOpenAdManager;
    private SharedPreferences sharedPref ;

    /**
     * Static so the inner manager can read it; it holds the trimmed "id1" value.
     */
    private static String OPEN_AD_UNIT_ID = "";
    /**
     * Set true just before an app-open ad shows; once true, onAdLoaded no longer shows newly
     * loaded ads by itself.
     */
    public static boolean OpenAdsShowOK = false;

    public ISC(Activity mainActivity) {
        activity_context = mainActivity;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity_context.getApplicationContext());

        // Package name check: leave to the home screen and kill the process if the MD5 hash does not match
        String YOUR_BUILD_PACKAGE = mainActivity.getApplicationContext().getPackageName();
        // Compared case-insensitively with the lowercase hex digest that Encode returns.
        String YOUR_BUILD_PACKAGE_HASH = "36f94789fbee4e37fec2789d8f842a6e" + "";
        String BUILD_PACKAGE_HASH = Encode(YOUR_BUILD_PACKAGE);
        Log.i(TAG, YOUR_BUILD_PACKAGE);
        Log.i(TAG, YOUR_BUILD_PACKAGE_HASH);
        Log.i(TAG, BUILD_PACKAGE_HASH);

        if (!YOUR_BUILD_PACKAGE_HASH.equalsIgnoreCase(BUILD_PACKAGE_HASH) ) {
            int pid = android.os.Process.myPid();
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_HOME);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivity.startActivity(intent2);
            android.os.Process.killProcess(pid);
        }
        Log.e(TAG, TAG + ": OK");

        RequestData();
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters. "%02x" formats a negative
     * byte as unsigned, so -1 becomes "ff" and 10 becomes "0a".
     */
    public String Encode(String password) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hashInBytes = md.digest(password.getBytes(StandardCharsets.UTF_8));

        StringBuilder sb = new StringBuilder();
        for (byte b : hashInBytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Decodes with Base64.DEFAULT and builds the string with the platform default charset.
     */
    private String decodeBase64(String coded){
        byte[] valueDecoded= new byte[0];
        try {
            valueDecoded = Base64.decode(coded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException ignored) {
        }
        return new String(valueDecoded);
    }

    /**
     * Creates a new queue on each call. Volley delivers the response on the main thread, and
     * errors are ignored, so a failed fetch leaves ads uninitialised.
     */
    private void RequestData() {
        RequestQueue queue = Volley.newRequestQueue(activity_context);
        // The config URL is kept Base64-encoded and decoded at runtime.
        String url       = "aHR0cHM6Ly9sb2tpY3JhZnQ1LmZpcmViYXNlYXBwLmNvbS9nb2cuanNvbg==";
        String url_coded = decodeBase64(url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_coded,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ParseData(response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        queue.add(stringRequest);
    }

    /**
     * Expects a JSON array whose first element is an object. A non-array body, an empty array, or
     * a missing "status" or "id" throws JSONException, and the outer catch skips InitAd.
     */
    private void ParseData(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            status = jsonObject.getString("status");

            //ENABLE INITIAL
            if (status.equals("true")) {
                APP_KEY = jsonObject.getString("id");
                APP_KEY = APP_KEY.trim();
                // All three keys share one try, so if "init" is missing then "pe1" and "pe2" are
                // not read either and keep their defaults.
                try {
                    init = jsonObject.getString("init");
                    minPassTimeText = jsonObject.getString("pe1");
                    maxPassTimeText = jsonObject.getString("pe2");
                } catch (Exception ignored) {}

                // A missing key stops the remaining assignments in this block, and the later
                // fields keep their previous values.
                try {
                    openAdUnitId = jsonObject.getString("id1");
                    adUnitId2 = jsonObject.getString("id2");
                    adUnitId3 = jsonObject.getString("id3");
                    OPEN_AD_UNIT_ID  = openAdUnitId;
                    OPEN_AD_UNIT_ID = OPEN_AD_UNIT_ID.trim();
                } catch (Exception ignored) {}

                // A non-numeric value keeps the previous int. For example, pe1 "abc" leaves
                // minPassTime at 90.
                try {current_time_pass = Integer.parseInt(init);} catch (NumberFormatException nfe) {}
                try {minPassTime = Integer.parseInt(minPassTimeText);} catch (NumberFormatException nfe) {}
                try {maxPassTime = Integer.parseInt(maxPassTimeText);} catch (NumberFormatException nfe) {}
                Log.e(TAG, init + "," + minPassTimeText+ "," + maxPassTimeText);

                //Init OpenAd Now
                InitAd();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from ParseData after the config fields are set, because IronSource.init needs
     * APP_KEY. It also creates appOpenAdManager, which CheckCanShowAd reads.
     */
    public void InitAd() {
        //IronSource
        IronSource.init(activity_context, APP_KEY);
        IronSource.getAdvertiserId(activity_context);
        IronSource.shouldTrackNetworkState(activity_context, true);
        IronSource.addImpressionDataListener(this);

        //OpenAds
        appOpenAdManager = new AppOpenAdManager();
        // The same length test in CheckLoadAd chooses its first-tick delay.
        if(openAdUnitId.length()>10){
            MobileAds.initialize(activity_context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d(TAG, "MobileAds onInitializationComplete" );
                    // Loading waits for MobileAds initialization to complete.
                    appOpenAdManager.loadAd(activity_context);
                }
            });
        }
    }

    /**
     * Each call starts a new interval, disposed at its first tick after the activity is destroyed,
     * so calling this twice makes the countdown run twice as fast.
     */
    public void CheckLoadAd() {
        // The first tick comes after 100 ms without an open-ad unit, or after 15 s with one.
        int initialDelayTime = 100;

        if(openAdUnitId.length()>10){
            initialDelayTime = 15000;
        }

        // After the first delay it ticks every 5000 ms, with onNext handled on the main thread.
        Observable.interval(initialDelayTime, 5000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new io.reactivex.rxjava3.core.Observer<Long>() {
                private Disposable disposable;
                @Override
                public void onSubscribe(@NonNull Disposable d) { disposable = d; }
                @Override
                public void onNext(@NonNull Long aLong) {
                    if (activity_context.isDestroyed()) {
                        disposable.dispose();
                        return;
                    }
                    // With init 30, ticks bring the count to 25, 20, 15, 10, 5 and 0, so the sixth
                    // tick is the first that can show an ad. The countdown runs whether or not an
                    // interstitial is ready.
                    current_time_pass = current_time_pass - 5;
                    if (IronSource.isInterstitialReady()){
                        CheckCanShowAd();
                    } else {
                        // A load is requested instead, and a later tick checks readiness again.
                        IronSource.loadInterstitial();
                    }
                }
                @Override
                public void onError(@NonNull Throwable e) {}
                @Override
                public void onComplete() {}
        });
    }

    /**
     * Reads appOpenAdManager, which is created in InitAd, so it expects InitAd to have run first.
     */
    private void CheckCanShowAd() {
        if (current_time_pass > 0)
        {
            return;
        }

        boolean isInterstitialAdLoaded = IronSource.isInterstitialReady();
        if (isInterstitialAdLoaded && !appOpenAdManager.isShowingAd)  {
            IronSource.showInterstitial();
            // The wait restarts only when an ad was actually shown.
            current_time_pass  = CreateNewTimePass();
        }
    }

    private int CreateNewTimePass() {
        Random random = new Random();
        // Inclusive range: with 90 and 150, nextInt(61) gives 0 to 60, and adding 90 gives 90 to
        // 150. If maxPassTime is below minPassTime the bound is zero or less and nextInt throws
        // IllegalArgumentException.
        return random.nextInt(maxPassTime - minPassTime + 1) + minPassTime;
    }

    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        // Assigned here before CalculateDailyRev runs, which lets LogTroasFirebaseAdRevenueEvent
        // use the field.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity_context);
        if (impressionData!= null) {
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "ironSource");
            bundle.putString("ad_source", impressionData.getAdNetwork());
            bundle.putString("ad_format", impressionData.getAdUnit());
            bundle.putString("ad_unit_name", impressionData.getInstanceName());
            bundle.putString("currency","USD");
            bundle.putDouble("value",impressionData.getRevenue());
            // The same bundle is logged under two event names.
            mFirebaseAnalytics.logEvent("paid_ad_impression", bundle);
            mFirebaseAnalytics.logEvent("ad_impression", bundle);

            //Calculate Daily Revenue
            CalculateDailyRev( impressionData.getRevenue() );
        }
    }

    /**
     * Adds each impression to a float in SharedPreferences. For example, 0.004 plus 0.003 stores
     * 0.007, and then 0.007 plus 0.005 gives 0.012, which is logged in full and resets the stored
     * value to 0.
     */
    private void CalculateDailyRev(Double impressionRevenue) {
        SharedPreferences.Editor editor  = sharedPref.edit();
        float TroasCacheFl = sharedPref.getFloat("TroasCache",0 );
        TroasCacheFl = (float) (TroasCacheFl + impressionRevenue);
        if(TroasCacheFl >=0.01){
            LogTroasFirebaseAdRevenueEvent(TroasCacheFl);
            editor.putFloat("TroasCache",0 );
        } else {
            editor.putFloat("TroasCache",TroasCacheFl);
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * The value is the whole accumulated sum, not only the part above 0.01.
     */
    private void LogTroasFirebaseAdRevenueEvent(float TroasCacheFl) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value",TroasCacheFl);
        bundle.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("Daily_Ads_Revenue", bundle);
    }

    /**
     * Called when a show ends, fails, or is skipped because no ad is available.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Holds at most one loaded app-open ad, with flags that stop loads from overlapping.
     * isShowingAd is also read by CheckCanShowAd, so no interstitial starts while an app-open ad
     * is on screen.
     */
    private class AppOpenAdManager {
        private static final String LOG_TAG = "ISC";
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        public boolean isShowingAd = false;
        /**
         * Epoch milliseconds of the last load, used for the 4-hour expiry.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
        }

        private void loadAd(Context context) {
            // Skips the request while a load is in progress or a fresh ad is already cached.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // Uses the static trimmed unit id and requests landscape orientation.
            AppOpenAd.load(context, OPEN_AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE ,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenAdManager.this.appOpenAd = ad;
                        AppOpenAdManager.this.isLoadingAd = false;
                        loadTime = (new Date()).getTime();

                        if(!OpenAdsShowOK){
                            showAdIfAvailable(activity_context);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The flag is cleared, and a later loadAd call can try again.
                        AppOpenAdManager.this.isLoadingAd = false;
                    }
                });
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            // For example, an ad loaded 5 hours ago gives 18,000,000 ms, which is not below
            // 14,400,000, so the result is false.
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        private boolean isAdAvailable() {
            // A null ad, or one loaded 4 or more hours ago, counts as unavailable.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        private void showAdIfAvailable(@NonNull final Activity activity) {
            showAdIfAvailable(
                activity,
                new OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {}
                });
        }

        private void showAdIfAvailable(@NonNull final Activity activity, @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
            if (isShowingAd) {
                return;
            }

            // Tells the listener the show is over, then starts a new load.
            if (!isAdAvailable()) {
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the ad makes isAdAvailable false, and no new load starts on
                        // this path.
                        AppOpenAdManager.this.appOpenAd = null;
                        isShowingAd = false;
                        onShowAdCompleteListener.onShowAdComplete();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AppOpenAdManager.this.appOpenAd = null;
                        isShowingAd = false;
                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {}
                });
            // Both flags are set before show, so a tick during display skips the interstitial and
            // later loads are not shown automatically.
            isShowingAd = true;
            OpenAdsShowOK = true;
            appOpenAd.show(activity);
        }
    }
}
