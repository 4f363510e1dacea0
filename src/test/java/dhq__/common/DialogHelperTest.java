/*
 * Calls DialogHelper.showDialog and reads back the intent it starts through Robolectric's record
 * of started activities. Started from an activity, the intent carries the title, description,
 * type, id and cid extras and no new-task flag. Started from the application context, it carries
 * the new-task flag, unless a screen has been registered; in that case it is started from that
 * screen.
 */
package dhq__.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cysaro.dronalite.activities.DialogThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A message asked for anywhere in the app opens DialogThemeActivity with what it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMessageOpensDialogThemeActivityWithTheExtrasItReads() {
        // Arguments in order: title, description, type, id, a flag not checked here, and cid.
        DialogHelper.showDialog(activity, "System message", "Low cache memory", 23, 9008, true, "c42");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogThemeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("System message", started.getStringExtra("title"));
        assertEquals("Low cache memory", started.getStringExtra("description"));
        assertEquals(23, started.getIntExtra("type", -1));
        assertEquals(9008, started.getIntExtra("id", -1));
        assertEquals("c42", started.getStringExtra("cid"));
        // Masking with FLAG_ACTIVITY_NEW_TASK isolates that one bit; zero means the bit is not
        // set.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void outsideAScreenTheMessageOpensOverTheRegisteredScreenOrElseInANewTask() {
        // With only the application set up and no screen registered, the start needs
        // FLAG_ACTIVITY_NEW_TASK, as Android requires when an activity is started from a
        // non-activity context.
        DialogHelper.setup(app);
        DialogHelper.showDialog(app, "Download", "Paused", 181, 0, false, "c7");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Once a screen is registered, a request from the application context starts from that
        // screen. It gets no new task, and nothing is started from the application.
        DialogHelper.register(activity);
        DialogHelper.showDialog(app, "Download", "Resumed", 182, 0, false, "c7");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Resumed", started.getStringExtra("description"));
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Ends with the same setup call the test began with.
        DialogHelper.setup(app);
    }
}
