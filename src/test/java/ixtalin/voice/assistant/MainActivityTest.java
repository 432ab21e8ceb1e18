/*
 * Robolectric tests of the main screen. launch() builds MainActivity through its whole lifecycle,
 * and each test then drives the pager or the back key and checks what is shown or whether the
 * activity finishes. The wait for loaded pages reuses VoiceActivityTest.idleUntil. That helper
 * polls the condition and drains the main looper until the condition holds, and fails the test
 * after about ten seconds.
 */
package ixtalin.voice.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, resume and visibility, so the views and the pager adapter exist
     * when this returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // waits for every page the pager holds, so that no Glide load is left running for the next test
    private static void idleUntilPagesShown(ViewPager pager) throws InterruptedException {
        VoiceActivityTest.idleUntil(() -> {
            for (int child = 0; child < pager.getChildCount(); child++) {
                // The cast assumes every pager child is an ImageView; a null drawable means that
                // page's image has not arrived yet.
                if (((ImageView) pager.getChildAt(child)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void pagerShowsTheFiveHints() throws Exception {
        MainActivity activity = launch();
        int[] hints = {R.drawable.hintin1, R.drawable.hintin2, R.drawable.hintin3, R.drawable.hintin4, R.drawable.hintin5};
        assertEquals(hints.length, activity.viewpager.getAdapter().getCount());
        for (int page = 0; page < hints.length; page++) {
            activity.viewpager.setCurrentItem(page, false);
            idleUntilPagesShown(activity.viewpager);
            // The lookup by tag only works if the adapter tags each page view with its position.
            ImageView image = activity.viewpager.findViewWithTag(page);
            // Only the top-left pixel is compared, between the decoded resource and the bitmap
            // actually shown.
            int expected = BitmapFactory.decodeResource(activity.getResources(), hints[page]).getPixel(0, 0);
            int shown = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
            // Shifts 0, 8 and 16 pick blue, green and red, and alpha is skipped. The ints widen to
            // doubles with a delta of 8, so an expected 200 against a shown 207 passes while 209
            // fails.
            for (int channel = 0; channel < 24; channel += 8) {
                assertEquals(expected >> channel & 0xFF, shown >> channel & 0xFF, 8);
            }
        }
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        MainActivity activity = launch();
        idleUntilPagesShown(activity.viewpager);
        activity.onBackPressed();
        // The dialog shown by onBackPressed is taken as the latest one, and its question is read
        // from the platform message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView question = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.dialog_exit_answer), question.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted before the check that the activity is still alive.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // A second back press opens a fresh dialog, and its positive button must finish the
        // activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
