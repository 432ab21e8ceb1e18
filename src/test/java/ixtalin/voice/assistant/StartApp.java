/*
 * Walks the app from its launch activity for up to twenty simulated seconds. Each second it lets
 * real time pass while draining the main looper, so loads on other threads can post their results.
 * It then renders the content view as text with describe(), printing the result only when it
 * differs from the last print. It also advances the MainActivity pager by one page and moves the
 * fake clock on by a second. Once the current activity finishes, launch() builds the activity that
 * it started, so the walk follows the app from screen to screen.
 */
package ixtalin.voice.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start (see README.md): launches the manifest's launcher activity on Robolectric, the phone's stand-in,
// lets a second pass at a time, and prints the screen each time it changes.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        String shown = "";
        for (int second = 0; second < 20; second++) {
            // Each pass is 100 sleeps of 10 ms, about one real second.
            for (int wait = 0; wait < 100; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A typical line looks like "MainActivity: [viewpager on page 0 of 5 [(image) ...]]".
            String now = screen.getLocalClassName() + ": " + describe(screen.findViewById(android.R.id.content));
            if (!now.equals(shown)) {
                System.out.println(second + "s " + (shown = now));
            }
            if (screen instanceof MainActivity) {
                ViewPager pager = ((MainActivity) screen).viewpager;
                // ViewPager clamps an item past the last page, so the walk stays on the last hint
                // once it gets there.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
            // idleFor advances the looper's fake clock and runs the tasks that come due, so
            // delayed timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (screen.isFinishing()) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                // An implicit intent has no component, so finishing into a browser, or into
                // nothing, ends the walk.
                if (next == null || next.getComponent() == null) {
                    return;
                }
                screen = launch(next);
            }
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class named in the explicit intent is loaded by reflection and must be an Activity,
        // or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String describe(View view) {
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Views without an id (id 0 or below) and the root content frame get no name; every other
        // view is named by its resource entry.
        String shown = view.getId() > 0 && view.getId() != android.R.id.content ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Only a bitmap background counts as the banner image.
        if (view.getBackground() instanceof BitmapDrawable) {
            shown += " (banner image)";
        }
        if (view instanceof ViewPager) {
            shown += " on page " + ((ViewPager) view).getCurrentItem() + " of " + ((ViewPager) view).getAdapter().getCount();
        }
        if (view instanceof TextView) {
            shown += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            shown += " (image)";
        }
        if (view instanceof ViewGroup) {
            shown += " [";
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                shown += describe(((ViewGroup) view).getChildAt(child)) + " ";
            }
            shown += "]";
        }
        // trim drops the leading space when a view has no name, and the trailing space after its
        // last child.
        return shown.trim();
    }
}
