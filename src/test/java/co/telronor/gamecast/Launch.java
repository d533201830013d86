/*
 * Starts MainActivity without granting the licence and prints the latest alert's title, message
 * and button labels; it asserts nothing, so it passes whatever shows.
 */
package co.telronor.gamecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: launches MainActivity under Robolectric and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch extends ScreenTestBase {

    @Test
    public void launch() {
        start();
        AlertDialog dialog = latestAlert();
        System.out.println("title:    " + shadowOf(dialog).getTitle());
        System.out.println("message:  " + shadowOf(dialog).getMessage());
        // getButton gives null for a missing button, so a one-button dialog would throw here.
        System.out.println("buttons:  " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " | " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }
}
