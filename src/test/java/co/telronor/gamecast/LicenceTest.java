/*
 * Checks how MainActivity answers each licence result: the refusal that plain start gets, a retry
 * answer, and an application error. Results other than the first are forced by calling the
 * activity's own LicenseCheckerCallback and then idling so any posted work runs; each dialog's
 * buttons are clicked to check where they lead.
 */
package co.telronor.gamecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.vending.licensing.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends ScreenTestBase {

    @Test
    public void refusedLicenceShowsUnlicensedDialogWhoseBuyOpensTheStore() {
        // Without startLicensed the check is refused, so the unlicensed dialog must be up.
        start();
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.buy_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Buy opens the store page for the app's package.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=co.telronor.gamecast",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void quitOnUnlicensedDialogFinishes() {
        start();
        // The negative button quits: the activity finishes.
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryAnswerShowsRetryDialogWhoseRetryChecksAgain() {
        start();
        // RETRY asks for the retry dialog instead of the plain one.
        licenceCallback().dontAllow(Policy.RETRY);
        idle();
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.unlicensed_dialog_retry_body), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.retry_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The check ran again and the stand-in refused: the plain unlicensed dialog is back.
        assertTrue(latestAlert() != dialog && latestAlert().isShowing());
        assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void applicationErrorShowsItsCodeAndQuitFinishes() {
        start();
        // Error code 3 must appear in the message through the application_error format argument.
        licenceCallback().applicationError(3);
        idle();
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.general_error), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.application_error, 3), shadowOf(dialog).getMessage().toString());

        // Quitting from the error dialog finishes the activity.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }
}
