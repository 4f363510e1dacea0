package dhq__.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J16: the yes/no and OK dialogs the screens build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void singleButtonModeShowsOnlyOkAndTwoButtonModeShowsTheGivenChoices() {
        ConfirmDialog info = new ConfirmDialog(activity, android.R.style.Theme_Dialog);
        info.setup(null, null, "Email is invalid", "Info", true, 1080, 1920);
        assertTrue(info.isShowing());
        assertEquals(activity.getString(android.R.string.ok), ((Button) info.getPositiveButton()).getText().toString());
        assertEquals(View.GONE, info.getNegativeButton().getVisibility());
        assertEquals(View.GONE, info.getAltButton().getVisibility());

        ConfirmDialog confirm = new ConfirmDialog(activity, android.R.style.Theme_Dialog);
        confirm.configureWithAltButton("Submit", "Cancel", "Submit the form?", "Confirmation", false, 1080, 160, true);
        assertEquals("Submit", ((Button) confirm.getPositiveButton()).getText().toString());
        assertEquals("Cancel", ((Button) confirm.getNegativeButton()).getText().toString());
        assertEquals(View.VISIBLE, confirm.getNegativeButton().getVisibility());
        assertEquals(View.VISIBLE, confirm.getAltButton().getVisibility());
    }
}
