/*
 * Adapts ViewTransitionBase to a ViewGroup and forwards child added and removed callbacks to the
 * inherited delegate. from() casts the result of ViewTransitionBase.get, which throws
 * ClassCastException for any other type.
 */
package app.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewGroupTransition extends ViewTransitionBase implements ViewTransitionCallback {
  public ViewGroupTransition(Context context, ViewGroup addedView, View root) {
    super(context, addedView, root);
  }

  public static ViewGroupTransition from(ViewGroup v) {
    return (ViewGroupTransition) ViewTransitionBase.get(v);
  }

  @Override public void onViewRemoved(View v) {
    delegate.onViewRemoved(v);
  }

  @Override public void onViewAdded(View v) {
    delegate.onViewAdded(v);
  }
}
