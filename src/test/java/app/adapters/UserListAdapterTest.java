package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.wipro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J31: picking the users a content is recommended to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserListAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<UserListRow> rows = new ArrayList<>();
    private final UserListAdapter adapter = new UserListAdapter(activity, rows, R.layout.all_user_list_item, 0);

    @Test
    public void tickingAndUntickingKeepsTheSelectedIdsInOrder() {
        adapter.addRow(new UserListRow("", "Ravi", "u2"));
        adapter.addRow(new UserListRow("", "Asha", "u1"));
        adapter.addRow(new UserListRow("", "Omar", "u6"));

        adapter.toggleSelection(1);
        adapter.toggleSelection(0);
        adapter.toggleSelection(2);
        adapter.toggleSelection(0);

        assertEquals(List.of("u1", "u6"), adapter.selectedIds);
        assertTrue(rows.get(1).getIsSelected());
        assertFalse(rows.get(0).getIsSelected());
    }

    @Test
    public void aTickedUserStaysTickedWhenItsRowComesAgainAndANewListStartsEmpty() {
        adapter.addRow(new UserListRow("", "Asha", "u1"));
        adapter.toggleSelection(0);
        rows.clear();

        adapter.addRow(new UserListRow("", "Asha", "u1"));
        assertTrue(rows.get(0).getIsSelected());

        adapter.clearSelection();
        assertTrue(adapter.selectedIds.isEmpty());
        assertEquals(0, adapter.getCount());
    }
}
