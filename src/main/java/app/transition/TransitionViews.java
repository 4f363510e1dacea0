/*
 * Holds four lookup collections of views for a transition: captured values per view, views by
 * integer id, a plain view set, and views by name. Each is final but mutable.
 */
package app.transition;

import android.util.SparseArray;
import android.view.View;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.transition.TransitionValues;

public class TransitionViews {
  public final ArrayMap<View, TransitionValues> transitionValuesMap = new ArrayMap<>();
  public final SparseArray<View> viewsById = new SparseArray<>();
  public final ArraySet<View> viewSet = new ArraySet<>();
  public final ArrayMap<String, View> viewsByName = new ArrayMap<>();
}
