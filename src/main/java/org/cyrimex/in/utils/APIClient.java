/*
 * Application subclass whose onCreate stores the static instance, starts the crash-reporting
 * session and loads the default SharedPreferences. Its static getClient builds one Retrofit with a
 * lenient Gson converter and returns that same instance on later calls. Other code reaches the
 * preferences and the custom toast through getInstance, which returns null until onCreate has run.
 */
package org.cyrimex.in.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.splunk.mint.Mint;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.cyrimex.in.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ALL")
public class APIClient extends Application {


    private static Retrofit retrofit = null;

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private static APIClient instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Mint.initAndStartSession(this, "MINT_API_KEY_PLACEHOLDER");
        initDefaultPreferences();

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before classes from them are loaded, which is why this
        // runs in attachBaseContext and not in onCreate.
        MultiDex.install(this);
    }

    public void APIClient() {
    }

    public static Retrofit getClient() {
        // A new OkHttpClient with 1000-second connect and read timeouts is built on every call,
        // but only the one from the first call is attached to the cached Retrofit.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.SECONDS)
                .readTimeout(1000, TimeUnit.SECONDS).build();
        if (retrofit == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("cyrimex.api.url", "http://cyrimex.example/"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();

        }
        return retrofit;
    }

    private void initDefaultPreferences() {

        pref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public SharedPreferences getDefaultAppSharedPreferences() {
        return pref;
    }

    public SharedPreferences.Editor getPreferenceEditor() {
        // Returns a new editor on each call, so changes must be committed or applied on that same
        // editor.
        return pref.edit();

    }

    public static APIClient getInstance() {
        return instance;
    }

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();


    public void toast(String msg) {

        Toast toast = new Toast(getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        // Inflates the custom_toast layout with no parent, puts msg in its text view and shows it
        // centred for the long duration.
        View view = inflater.inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.custom_toast_text)).setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
