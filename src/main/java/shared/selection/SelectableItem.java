package shared.selection;

/**
 * A named entry of a pick list (a user or a group) that can be checked.
 */
public interface SelectableItem {
    String getName();

    boolean isChecked();

    void setChecked(boolean checked);
}
