/*
 * Signs in with an e-mail that the test backend maps to two channels, opens the channel picker
 * from the login's next intent and taps each row. Each tap is checked through the next intent it
 * starts: the first channel goes on to the password screen, the second to the third-party login
 * screen with its login URL. A reset and a new backend come before each test, and the backend is
 * stopped after it.
 */
package dhq__.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import com.cysaro.dronalite.activities.ChannelListActivity;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.DronaLoginActivityTest;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An e-mail with several channels opens the picker, and a tapped channel goes on with its own sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListAdapterTest {
    BackendServer server;

    @Before
    public void start() {
        FreshProcess.reset();
        server = TestBackend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachChannelOfTheEmailGoesOnWithItsOwnSignIn() throws Exception {
        DronaLoginActivity login = DronaLoginActivityTest.launch();
        DronaLoginActivityTest.submit(login, "asha@drona.example");
        Intent picker = DronaLoginActivityTest.nextScreen(login);
        assertEquals(ChannelListActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is built from the login's intent, so it gets the extras the login put on it,
        // such as the e-mail shown below.
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class, picker).setup().get();
        assertEquals("asha@drona.example", activity.tvEmail.getText().toString());

        RecyclerView list = activity.channelRecyclerView;
        // A RecyclerView creates view holders only when laid out; without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Two rows, one for each channel the backend returns for this e-mail.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 leads to the password screen, which carries both the e-mail and that row's channel
        // name.
        Intent password = DronaLoginActivityTest.nextScreen(activity);
        assertEquals(PasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals("asha@drona.example", password.getStringExtra("email"));
        assertEquals("DRONA5_Team687", password.getStringExtra("channel_name"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 opens the third-party login instead, with a login URL under /idp/login, so the
        // channel decides which sign-in follows.
        Intent identityProvider = DronaLoginActivityTest.nextScreen(activity);
        assertEquals(ThirdPartyLoginActivity.class.getName(), identityProvider.getComponent().getClassName());
        assertEquals("DRONA7_Partners", identityProvider.getStringExtra("channel_name"));
        assertTrue(identityProvider.getStringExtra("third_party_login_url").contains("/idp/login"));
    }
}
