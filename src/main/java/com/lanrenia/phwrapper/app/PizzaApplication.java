/*
 * Sets up process-wide services at app start: multidex in attachBaseContext, Appboy lifecycle
 * callbacks, and Crashlytics through Fabric. onCreate also hands the Firebase push token to Appboy
 * once it arrives. It stores the instance statically and builds a PizzaType snapshot of resource
 * configuration, which getPizzaType returns to any caller.
 */
package com.lanrenia.phwrapper.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appboy.Appboy;
import com.appboy.AppboyLifecycleCallbackListener;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.fabric.sdk.android.Fabric;

import nz.co.vallaro.BuildConfig;
import nz.co.vallaro.R;

public class PizzaApplication extends MultiDexApplication
{
    /**
     * Set in onCreate; getPizzaType dereferences it, so calling that before onCreate runs throws
     * NullPointerException.
     */
    private static PizzaApplication sInstance;
    private PizzaType mPizzaType;

    @Override
    public void onCreate()
    {
        super.onCreate();

        registerActivityLifecycleCallbacks(
                new AppboyLifecycleCallbackListener(false, false));

        setupCrashlytics();

        sInstance = this;
        // Built once, after sInstance is set; its fields are read from resources here and are
        // final thereafter.
        mPizzaType = new PizzaType();
        // Register the Firebase instance token with Appboy for push messages
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
                {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult)
                    {
                        // Runs only after the token fetch succeeds; no failure listener is
                        // attached, so on failure Appboy gets no token.
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", "Push token received");
                        Appboy.getInstance(PizzaApplication.this).registerAppboyPushMessages(newToken);
                    }
                });
    }

    private void setupCrashlytics()
    {
        // With CRASHLYTICS_ENABLE false the core is built disabled, but Fabric.with still runs.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(!BuildConfig.CRASHLYTICS_ENABLE).build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());
        // True only when the installer is com.android.vending; a null installer makes equals
        // return false.
        Crashlytics.setBool("Store build", "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName())));
        Crashlytics.setString("Build locale", "Australia");
        Crashlytics.setString("Base url", getString(R.string.baseUrl));
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installing multidex before onCreate lets classes from secondary dex files load during
        // startup.
        MultiDex.install(this);
    }

    public static PizzaType getPizzaType()
    {
        return sInstance.mPizzaType;
    }

    public class PizzaType
    {
        public final String url;
        public final String pushAppId;
        public final String pushSenderId;
        public final String userAgent;
        public final String [] googleAnalyticsKey;
        public final boolean clearCache;

        private PizzaType ()
        {
            Resources r = getResources();
            this.url = r.getString(R.string.baseUrl);
            this.pushAppId = r.getString(R.string.pushAppId);
            this.pushSenderId = r.getString (R.string.pushSenderId);
            this.userAgent = r.getString (R.string.userAgent);
            this.googleAnalyticsKey = r.getStringArray (R.array.googleAnalyticsKey);
            this.clearCache = r.getBoolean (R.bool.clearCache);
        }
    }
}
