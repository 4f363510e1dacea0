/*
 * Builds an animator that moves a view's translation from a start value to an end value and then
 * restores the translation it had before. If a cancelled run left a saved position in the tag
 * view's transitionPosition tag, the start translation is rebuilt from that position so the view
 * continues from where it stopped. The listener takes that tag when it is created, writes the
 * current position back on cancel, and puts back the original translation on end or pause.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

import androidx.transition.TransitionValues;

public class TranslationTransition {
  public static Animator createTranslationAnimator(View view, TransitionValues values, final int endX,
                                            final int endY, float startTranslationX, float startTranslationY, float endTranslationX,
                                            float endTranslationY, TimeInterpolator interpolator) {
    final float terminalX = view.getTranslationX();
    final float terminalY = view.getTranslationY();
    final int[] position = (int[]) values.view.getTag(TagKeys.transitionPosition);
    if (position != null) {
      // Rebuilds the start from the saved position. For example, saved x 120, endX 100 and current
      // translation 0 give startTranslationX 20.
      startTranslationX = position[0] - endX + terminalX;
      startTranslationY = position[1] - endY + terminalY;
    }
    // Calculate the position of the view, taking into account the translation before
    // the animation started
    final int startX = endX + Math.round(startTranslationX - terminalX);
    final int startY = endY + Math.round(startTranslationY - terminalY);
    // Set the view to this position and add a listener to remove it at the end
    view.setTranslationX(startTranslationX);
    view.setTranslationY(startTranslationY);
    // Returning null here also means no listener is built, so any saved position tag is left in
    // place.
    if (startTranslationX == endTranslationX && startTranslationY == endTranslationY) {
      return null;
    }
    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startTranslationX, endTranslationX),
        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startTranslationY, endTranslationY));
    TranslationListener listener = new TranslationListener(view, values.view, startX, startY,
        terminalX, terminalY);
    anim.addListener(listener);
    anim.addPauseListener(listener);
    anim.setInterpolator(interpolator);
    return anim;
  }

  public static class TranslationListener extends AnimatorListenerAdapter {
    public final View view;
    public final View tagView;
    public final float terminalX;
    public final float terminalY;
    public final int offsetX;
    public final int offsetY;
    public int[] savedOffsets;
    public float pausedX;
    public float pausedY;

    public TranslationListener(View view, View iv, int startX, int startY, float terminalX,
                               float terminalY) {
      this.view = view;
      this.tagView = iv;
      // Offset is the start position minus the translation just applied, for example 120 - 20 =
      // 100, so offset plus the current translation gives the live position.
      this.offsetX = startX - Math.round(view.getTranslationX());
      this.offsetY = startY - Math.round(view.getTranslationY());
      this.terminalX = terminalX;
      this.terminalY = terminalY;
      // Reading and clearing the tag means a saved position is used only once. The same array is
      // reused if this run is cancelled.
      savedOffsets = (int[]) tagView.getTag(TagKeys.transitionPosition);
      if (savedOffsets != null) {
        tagView.setTag(TagKeys.transitionPosition, null);
      }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      if (savedOffsets == null) {
        savedOffsets = new int[2];
      }
      // Saves the rounded live position for the next run. For example, offset 100 and translation
      // 8.6 save 109.
      savedOffsets[0] = Math.round(offsetX + view.getTranslationX());
      savedOffsets[1] = Math.round(offsetY + view.getTranslationY());
      tagView.setTag(TagKeys.transitionPosition, savedOffsets);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      // Restores the translation the view had before the animation, not the animated end value.
      view.setTranslationX(terminalX);
      view.setTranslationY(terminalY);
    }

    @Override
    public void onAnimationPause(Animator animator) {
      // While paused, the view shows its original translation, and the animated values are stored
      // so that resume can put them back.
      pausedX = view.getTranslationX();
      pausedY = view.getTranslationY();
      view.setTranslationX(terminalX);
      view.setTranslationY(terminalY);
    }

    @Override
    public void onAnimationResume(Animator animator) {
      view.setTranslationX(pausedX);
      view.setTranslationY(pausedY);
    }
  }
}
