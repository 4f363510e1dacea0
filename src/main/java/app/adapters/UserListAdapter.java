package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.wipro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a content can be recommended to, with the ones ticked. selectedIds holds the ticked
 * users' ids in the order they were ticked. The list lies under the top bar and search strip, so
 * the first row is pushed down by listTopOffset.
 */
public class UserListAdapter extends BaseAdapter {

    public final List<UserListRow> rows;
    public final List<String> selectedIds = new ArrayList<String>();

    private final LayoutInflater inflater;
    private final int layoutRes;
    private final int listTopOffset;

    public UserListAdapter(Context context, List<UserListRow> rows, int layoutRes, int listTopOffset) {
        this.rows = rows;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.listTopOffset = listTopOffset;
    }

    public void addRow(UserListRow row) {
        row.setIsSelected(selectedIds.contains(row.getUserId()));
        rows.add(row);
    }

    public void toggleSelection(int position) {
        if (position < 0 || position >= rows.size()) {
            return;
        }
        UserListRow row = rows.get(position);
        row.setIsSelected(!row.getIsSelected());
        if (row.getIsSelected()) {
            selectedIds.add(row.getUserId());
        } else {
            selectedIds.remove(row.getUserId());
        }
    }

    /**
     * Drops the ticks and the rows shown, before a new list (a search's first page) is loaded.
     */
    public void clearSelection() {
        selectedIds.clear();
        rows.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        UserListRow row = rows.get(position);
        ((TextView) view.findViewById(R.id.user_name)).setText(row.getUserName());
        ((CheckBox) view.findViewById(R.id.user_selected)).setChecked(row.getIsSelected());
        view.setPadding(view.getPaddingLeft(), position == 0 ? listTopOffset : view.getPaddingBottom(),
                view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }
}
