/*
 * Acts as a launch screen: onCreate starts the ad SDK, hides the status and action bars, wires two
 * buttons that each open another activity, checks external-storage write permission and loads an
 * app-open ad. A storage request is answered later in onRequestPermissionsResult, which closes the
 * screen if access is refused. The back key only shows a toast. A default preference store, opened
 * in onCreate, backs a per-key counter.
 */
package unity3d.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.Slbazer.Craftsman4.R;
import com.ironsource.ironsourcesdkdemo.Test;
import com.mojang.minecraftpe.MainActivity;
import com.wortise.ads.AdError;
import com.wortise.ads.AdSettings;
import com.wortise.ads.WortiseSdk;
import com.wortise.ads.appopen.AppOpenAd;
import com.wortise.ads.appopen.AppOpenManager;

import kotlin.Unit;

public class Starter extends Activity {
    private static final String TAG = "StarterActivity";
    private static final int STORAGE_PERMISSION_CODE = 1;

    /**
     * Assigned in onCreate; the counter methods at the end read it, so they must run only after
     * onCreate.
     */
    private SharedPreferences sharedPref;
    private AppOpenManager mAppOpenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The Kotlin function type of this callback requires returning Unit.INSTANCE; the callback
        // does nothing else.
        WortiseSdk.initialize(this, "YOUR_WORTISE_APP_ID",
        () -> {
            return Unit.INSTANCE;
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        AdSettings.setTestEnabled(true);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Method references serve as click listeners; both handlers ignore the clicked view and
        // start an activity by explicit class.
        setupButton(R.id.button2, this::enterGame);
        setupButton(R.id.openSecondActivityBtn, this::openSecondActivity);
        // When access is missing this sends an asynchronous request, and the user's answer arrives
        // in onRequestPermissionsResult.
        isStoragePermissionGranted();

        // Built on the application rather than this activity, then asked to load before its
        // listener is attached.
        mAppOpenManager = new AppOpenManager(getApplication(), "YOUR_APP_OPEN_AD_UNIT_ID");

        mAppOpenManager.loadAd();

        mAppOpenManager.setListener(new AppOpenAd.Listener() {
            @Override
            public void onAppOpenClicked(@NonNull AppOpenAd appOpenAd) {
                // Do nothing
            }

            @Override
            public void onAppOpenDismissed(@NonNull AppOpenAd appOpenAd) {
                // Do nothing
            }

            @Override
            public void onAppOpenFailedToLoad(@NonNull AppOpenAd appOpenAd, @NonNull AdError adError) {
                // Do nothing
            }

            @Override
            public void onAppOpenFailedToShow(@NonNull AppOpenAd appOpenAd, @NonNull AdError adError) {
                // Do nothing
            }

            @Override
            public void onAppOpenImpression(@NonNull AppOpenAd appOpenAd) {
                // Do nothing
            }

            @Override
            public void onAppOpenLoaded(@NonNull AppOpenAd appOpenAd) {
                // Do nothing
            }

            @Override
            public void onAppOpenShown(@NonNull AppOpenAd appOpenAd) {
                // Do nothing
            }
        });
    }

    private void enterGame(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void openSecondActivity(View view) {
        Intent intent = new Intent(this, Test.class);
        startActivity(intent);
    }

    /**
     * If the id is not in the inflated layout, findViewById returns null and the button is skipped
     * without error.
     */
    private void setupButton(int buttonId, View.OnClickListener onClickListener) {
        Button button = findViewById(buttonId);
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, the default back action that would finish the activity
        // never runs, and the toast is the only effect.
        Toast.makeText(this, "Please wait for a while when Game is loading...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runtime permissions start at API 23, so older versions return true at once. From 23 up, the
     * result is true only if access is already granted. Otherwise a request tagged with
     * STORAGE_PERMISSION_CODE is sent and false is returned before the user answers.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted by default for SDK < 23");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults array, as on a cancelled request, is treated like a refusal
            // and also finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission: " + permissions[0] + " was " + "granted");
            } else {
                Log.v(TAG, "Permission: " + Manifest.permission.WRITE_EXTERNAL_STORAGE + " was " + "denied");
                Toast.makeText(this, "Storage permission is required to proceed", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * A key never stored reads as 0.
     */
    private int getCountByKey(String keyName) {
        return sharedPref.getInt(keyName, 0);
    }

    /**
     * Reads, adds one, and writes back. For a new key, 0 becomes 1. apply persists asynchronously,
     * but the in-memory value changes at once, so the next getCountByKey sees 1. At
     * Integer.MAX_VALUE the + 1 wraps to Integer.MIN_VALUE.
     */
    private void updateCountByKey(String keyName) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(keyName, getCountByKey(keyName) + 1);
        editor.apply();
    }
}
