package dhq__.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.activities.ChannelListActivity;
import com.cysaro.dronalite.activities.PasswordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J4: a sign-in with several channels lists them, and tapping one goes on to its password step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelListAdapterTest {

    @Test
    public void tappingAChannelOpensItsPasswordStep() throws Exception {
        JSONArray channels = new JSONArray()
                .put(new JSONObject().put("auth_type", "DHQ").put("channel_name", "DRONA_Sales").put("app_name", "Sales"))
                .put(new JSONObject().put("auth_type", "DHQ").put("channel_name", "DRONA_Team").put("app_name", "Team"));
        Intent intent = new Intent().putExtra("channel_list", channels.toString())
                .putExtra("email", "asha@drona.example").putExtra("email_to_show", "asha@drona.example");
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class, intent).setup().get();

        RecyclerView list = activity.channelRecyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("asha@drona.example", started.getStringExtra("email"));
        assertEquals("DRONA_Team", started.getStringExtra("channel_name"));
    }
}
