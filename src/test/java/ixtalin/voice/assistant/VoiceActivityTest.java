/*
 * Robolectric tests of the banner screen, run against a local HTTP server bound to the host and
 * port of the app's api_url. Each launch stores a JSON config and then builds VoiceActivity; the
 * server answers the API path with that config and any other path with the banner PNG, both with
 * the current status. idleUntil sleeps for real while draining the main looper, so network results
 * can arrive, and seconds() jumps the fake clock. The assert helpers then check which activities
 * the banner screen started.
 */
package ixtalin.voice.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

    /**
     * A new server is created before each test and stopped after it, so every test starts with
     * status 200.
     */
    private HttpServer server;
    private String image;
    /**
     * These fields are volatile because the server's handler threads read them while the test
     * thread writes them.
     */
    private volatile int status = 200;
    private volatile String json;

    @Before
    public void startServer() throws Exception {
        URL api = new URL(RuntimeEnvironment.getApplication().getString(R.string.api_url));
        // Resolving an absolute path against api keeps the image on the same host and port as the
        // config.
        image = new URL(api, "/banner.png").toString();
        server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        server.createContext("/", exchange -> {
            // Only an exact match with the API path returns the config. Every other path,
            // /banner.png included, returns the PNG read from a path relative to the working
            // directory.
            byte[] body = exchange.getRequestURI().getPath().equals(api.getPath())
                    ? json.getBytes() : Files.readAllBytes(Paths.get("stubs/banner/banner.png"));
            // The status applies to both bodies, so a 500 fails the image as well.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ActivityController<VoiceActivity> launch(boolean visible, String webview, int close, int autoClose) {
        return launch(String.format("{\"visible\":%b,\"webview\":\"%s\",\"image\":\"%s\",\"url\":\"http://example.org/ad\","
                + "\"timer_close\":%d,\"timer_auto_close\":%d}", visible, webview, image, close, autoClose));
    }

    private ActivityController<VoiceActivity> launch(String config) {
        // The config must be stored before setup(), since the activity may request it as soon as
        // it is created.
        json = config;
        return Robolectric.buildActivity(VoiceActivity.class).setup();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 1000 sleeps of 10 ms, about ten real seconds, each followed by
        // running whatever work was posted to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more turns a condition that never held into a test failure.
        assertTrue(done.getAsBoolean());
    }

    private static void seconds(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
    }

    private static void assertMainScreenOpened(VoiceActivity activity) throws InterruptedException {
        // The test waits rather than checking once, because the close can follow asynchronous
        // work.
        idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent assertBrowserOpened(VoiceActivity activity, String url) {
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        return browser;
    }

    private static VoiceActivity imageShown(ActivityController<VoiceActivity> controller) throws InterruptedException {
        VoiceActivity activity = controller.get();
        // A non-null background on bannerLayout is taken as the sign that the image banner is on
        // screen.
        idleUntil(() -> activity.bannerLayout.getBackground() != null);
        return activity;
    }

    @Test
    public void invisibleConfigErrorAnswerOrFailedCallOpensMainScreen() throws Exception {
        // Four routes must all lead to the main screen: a banner that is not visible, an empty
        // config, an HTTP 500 answer, and a server that has stopped and so refuses the call.
        assertMainScreenOpened(launch(false, "", 3, 0).get());
        assertMainScreenOpened(launch("{}").get());
        status = 500;
        assertMainScreenOpened(launch(true, "", 3, 0).get());
        server.stop(0);
        assertMainScreenOpened(launch(true, "", 3, 0).get());
    }

    @Test
    public void imageBannerCountsDownShowsCloseAndClosesByItself() throws Exception {
        // With timer_close 2 and timer_auto_close 3, the text reads 2 and then 1. At 2 s the text
        // is hidden and the close button appears, and at 3 s the screen closes by itself.
        VoiceActivity activity = imageShown(launch(true, "", 2, 3));
        assertEquals(View.VISIBLE, activity.bannerText.getVisibility());
        assertEquals("2", activity.bannerText.getText().toString());
        assertEquals(View.GONE, activity.buttonCancel.getVisibility());

        // The later checks show that a back press during the countdown leaves the activity
        // running, even when it is not the task root.
        shadowOf(activity).setIsTaskRoot(false);
        activity.onBackPressed();
        seconds(1);
        assertEquals("1", activity.bannerText.getText().toString());
        seconds(1);
        assertEquals(View.GONE, activity.bannerText.getVisibility());
        assertEquals(View.VISIBLE, activity.buttonCancel.getVisibility());
        assertFalse(activity.isFinishing());
        seconds(1);
        assertMainScreenOpened(activity);
    }

    @Test
    public void bannerTapOpensLinkAndMainScreen() throws Exception {
        VoiceActivity activity = imageShown(launch(true, "", 2, 0));
        activity.bannerLayout.performClick();
        assertBrowserOpened(activity, "http://example.org/ad");
        assertMainScreenOpened(activity);
    }

    @Test
    public void countdownPausesWhileStoppedAndNeverClosesByItselfAtZero() throws Exception {
        ActivityController<VoiceActivity> controller = launch(true, "", 3, 0);
        VoiceActivity activity = imageShown(controller);
        // While the activity is stopped, five seconds pass and the text still reads 3, so the
        // countdown only runs while the activity is resumed.
        controller.pause().stop();
        seconds(5);
        assertEquals("3", activity.bannerText.getText().toString());
        controller.start().resume();
        seconds(1);
        assertEquals("2", activity.bannerText.getText().toString());
        // With timer_auto_close 0, the screen is still open thirty seconds later.
        seconds(30);
        assertEquals(View.VISIBLE, activity.buttonCancel.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeButtonShownAtZeroOpensMainScreen() throws Exception {
        VoiceActivity activity = imageShown(launch(true, "", 0, 0));
        assertEquals(View.VISIBLE, activity.buttonCancel.getVisibility());
        activity.buttonCancel.performClick();
        assertMainScreenOpened(activity);

        // A config with no timers behaves like zeros: the close button shows at once and the
        // screen never closes by itself.
        VoiceActivity untimed = imageShown(launch("{\"visible\":true,\"image\":\"" + image + "\"}"));
        assertEquals(View.VISIBLE, untimed.buttonCancel.getVisibility());
        seconds(30);
        assertFalse(untimed.isFinishing());
    }

    @Test
    public void webBannerShowsWhenLoadedAndOnlyKeyLinksOpenTheBrowser() throws Exception {
        VoiceActivity activity = launch(true, "http://example.org/page.html", 2, 0).get();
        // The page is loaded but stays INVISIBLE until the client's onPageFinished is called by
        // hand.
        idleUntil(() -> "http://example.org/page.html".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, "http://example.org/page.html");
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals("2", activity.bannerText.getText().toString());

        // Returning false lets the WebView follow an ordinary link itself, without starting any
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://example.org/next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only a link that begins with url_key is opened; the browser receives the rest of the
        // link after that prefix.
        String link = activity.getString(R.string.url_key) + "http://example.org/offer";
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, link));
        // Without Chrome installed, the intent has no package, so any browser may take it. Once
        // com.android.chrome is installed, the same link is aimed at that package.
        assertNull(assertBrowserOpened(activity, "http://example.org/offer").getPackage());
        assertMainScreenOpened(activity);

        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, link));
        assertEquals("com.android.chrome", assertBrowserOpened(activity, "http://example.org/offer").getPackage());
    }

    @Test
    public void bannerConfigSurvivesParcel() {
        // Only @Expose fields are read and written. The Parcel round trip must give back the same
        // JSON string, so a field lost, changed or reordered in the parcel code fails the test.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = "{\"visible\":true,\"webview\":\"w\",\"image\":\"i\",\"url\":\"u\",\"timer_close\":4,\"timer_auto_close\":9}";
        Parcel parcel = Parcel.obtain();
        gson.fromJson(json, BannerConfig.class).writeToParcel(parcel, 0);
        // The parcel must be rewound before it is read back.
        parcel.setDataPosition(0);
        assertEquals(json, gson.toJson(BannerConfig.CREATOR.createFromParcel(parcel)));
    }
}
