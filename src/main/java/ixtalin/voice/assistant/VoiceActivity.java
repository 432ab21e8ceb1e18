/*
 * Shows a banner screen before the main screen. onCreate enables JavaScript and calls loadConfig,
 * which fetches a BannerConfig with Retrofit. A hidden banner, an empty body, an HTTP error or a
 * network failure goes straight to MainActivity. A visible banner is shown either as a web page or
 * as a background image. Once it has loaded, startCountdown runs a one-second tick on the
 * main-thread handler that updates the counter, reveals the cancel button and may leave by itself.
 * Every exit goes through openMainScreen, which starts MainActivity and finishes this activity.
 */
package ixtalin.voice.assistant;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class VoiceActivity extends AppCompatActivity {

    @BindView(R.id.button_cancel)
    ImageView buttonCancel;

    @BindView(R.id.assistent)
    FrameLayout bannerLayout;

    @BindView(R.id.baner_text)
    TextView bannerText;

    @BindView(R.id.web_view)
    WebView webView;

    /**
     * Set once the countdown starts, so onStart can resume it after onStop has removed all handler
     * callbacks.
     */
    private boolean timerRunning = false;

    /**
     * remainingSeconds drops by one each tick and may go below zero. closeSeconds keeps the
     * starting value for the auto-close comparison.
     */
    private int remainingSeconds;
    private int closeSeconds;
    private int autoCloseSeconds;


    String apiUrl;


    ConfigApi configApi;

    /**
     * Created while the activity is constructed on the main thread, so ticks run there and may
     * touch views.
     */
    private Handler handler = new Handler();
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            Log.d("DEV", (remainingSeconds + autoCloseSeconds) + "");

            // Example with timerClose 10 and timerAutoClose 3: the check below matches when
            // remainingSeconds reaches 7, three ticks after the start. With timerClose 5 and
            // timerAutoClose 8 the target is -3, reached after eight ticks, when the cancel button
            // is already shown.
            remainingSeconds--;

            // leave automatically once autoCloseSeconds have passed since the countdown began
            if (autoCloseSeconds != 0 && remainingSeconds == (closeSeconds - autoCloseSeconds)) {

                openMainScreen();
            } else {
                if (remainingSeconds > 0) {

                    bannerText.setText(String.valueOf(remainingSeconds));


                    handler.postDelayed(this, 1000);

                }

                // Once the counter reaches zero, the text is replaced by the cancel button. Ticks
                // keep being posted so that a later auto-close target can still be reached.
                if (remainingSeconds <= 0) {
                    buttonCancel.setVisibility(View.VISIBLE);
                    bannerText.setVisibility(View.GONE);
                    handler.postDelayed(this, 1000);

                }
            }
        }
    };
    Retrofit retrofit;

    /**
     * Back is ignored. The screen is left only through the cancel button, the auto-close tick, a
     * banner click or a load failure.
     */
    @Override
    public void onBackPressed() {
    }

    private void loadConfig() {

        apiUrl = getString(R.string.api_url);
        // scheme and host of the config URL serve as the base URL
        int index = apiUrl.indexOf("://");
        String baseUrl =  apiUrl.substring(0, index +3  ).concat(  apiUrl.substring(index +3, apiUrl.indexOf("/",index +3)));


        Log.d("DEV", baseUrl);


        // Reads only @Expose fields, matching the annotations on BannerConfig.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();



        retrofit = new  Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();


        configApi = retrofit.create(ConfigApi.class);


        // Retrofit delivers these callbacks on the Android main thread, so views are changed
        // directly.
        configApi.fetchConfig(apiUrl).enqueue(    new Callback<BannerConfig>() {
            @Override
            public void onResponse(Call<BannerConfig> call, Response<BannerConfig> response) {

                final BannerConfig config = response.body();
                if (config != null) {
                    Log.d("DEV", String.valueOf(config.getUrl()));
                }

                // getVisible is false when the flag is missing, so such a body falls through to
                // the main screen.
                if (response.isSuccessful() && config != null &&  config.getVisible()) {

                    remainingSeconds =  config.getTimerClose();
                    closeSeconds =  config.getTimerClose();
                    autoCloseSeconds =  config.getTimerAutoClose();


                    // A webview value that is non-empty and starts with "http" selects the web
                    // banner. Anything else uses the image banner.
                    if (config.getWebview().length() > 0 && config.getWebview().startsWith("http")) {
                        webView.loadUrl(config.getWebview());
                        webView.setWebViewClient(new WebViewClient() {


                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                // onPageFinished can fire for every page loaded. The visibility
                                // check lets only the first one reveal the view and start the
                                // countdown.
                                if (!(webView.getVisibility() == View.VISIBLE)) {
                                    webView.setVisibility(View.VISIBLE);
                                    startCountdown();
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Returning true tells the WebView this method handled the link,
                                // so the WebView does not load it.
                                boolean handled = true;
                                final String url_key = getString(R.string.url_key);

                                if (url.indexOf(url_key) > -1) {

                                    // Drops as many leading characters as url_key has, so the key
                                    // is expected at the start of the link and the rest is the
                                    // target address.
                                    String data_url = url.substring(url_key.length());
                                    openMainScreen();

                                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(data_url));
                                    // When the resource flag is set, the intent is pinned to the
                                    // hard-coded browser package, but only if that package is
                                    // installed. Otherwise the system picks the handler.
                                    if (getResources().getBoolean(R.bool.chrome_enabled))
                                    {
                                        final String customTabsPackage = "com.android.chrome";
                                        PackageManager packageManager = getPackageManager();

                                        PackageInfo info = null;
                                        try {
                                            info = packageManager.getPackageInfo( customTabsPackage, 0 );
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        if (info != null) {
                                            launchBrowser.setPackage(customTabsPackage);
                                        }
                                    }

                                    startActivity(launchBrowser);

                                } else {
                                    // Links without the key get the default handling and load
                                    // inside the banner page.
                                    handled = super.shouldOverrideUrlLoading(view, url);
                                }

                                return handled;
                            }
                        });

                    } else {


                        // The countdown starts only after the image is set as the background. If
                        // the image fails to load, the banner is skipped entirely.
                        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {

                                BitmapDrawable drawable = new BitmapDrawable(  getResources(), loadedImage);
                                bannerLayout.setBackground(drawable);

                                startCountdown();

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                openMainScreen();
                            }
                        };

                        Glide.with(VoiceActivity.this)
                                .load(Uri.parse(   config.getImage()))
                                .asBitmap()
                                .into(target);


                        // A click opens the configured url outside the app, after this screen has
                        // been finished.
                        bannerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                                browserIntent.setData(Uri.parse(config.getUrl()));
                                openMainScreen();
                                startActivity(browserIntent);

                            }
                        });


                    }
                } else {
                    openMainScreen();

                }
            }

            @Override
            public void onFailure(Call<BannerConfig> call, Throwable t) {
                Log.e("DEV", String.valueOf(t.getMessage()));
                openMainScreen();

            }
        });
    }

    /**
     * Shared exit path. finish() removes the banner from the back stack, so back from MainActivity
     * does not return here.
     */
    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_banner);
        ButterKnife.bind(this);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainScreen();
            }
        });
        // Set before loadConfig so the web banner page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        loadConfig();
    }


    private void startCountdown() {

        Log.d("DEV", "timer " + remainingSeconds);
        // A zero timer shows the cancel button at once and never schedules ticks, so auto-close
        // does not apply in that case.
        if (remainingSeconds != 0) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setText(String.valueOf(remainingSeconds));
            timerRunning = true;
            handler.postDelayed(countdownTask, 1000);
        } else {
            buttonCancel.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes ticking after a stop. On the first start the flag is still false, so nothing is
        // posted.
        if (timerRunning) {
            handler.postDelayed(countdownTask, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes every pending tick while the screen is hidden, so the countdown pauses instead
        // of running in the background.
        handler.removeCallbacksAndMessages(null);
    }
}
