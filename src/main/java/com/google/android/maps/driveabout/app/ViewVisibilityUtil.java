package com.google.android.maps.driveabout.app;

import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Utilities for showing and hiding views with an animation.
 */
public class ViewVisibilityUtil {
  private ViewVisibilityUtil() {
  }

  /**
   * Hide the view immediately with an optional animation.
   *
   * @param view the view to hide
   * @param fadeOutAnimResource an optional animation to build a nice fade
   */
  public static void hideView(View view, int fadeOutAnimResource) {
    // Made unclickable first so taps are ignored while it fades out.
    view.setClickable(false);

    // StepDescriptionView runs its own animation; the resource id is ignored for it.
    if (view instanceof StepDescriptionView) {
      ((StepDescriptionView)view).animateOut();
    } else {
      // Cancels a running animation so it cannot finish after this call.
      view.clearAnimation();

      // Quick return if the view is already hidden.
      if (view.getVisibility() != View.VISIBLE) return;

      // If we have no close animation, immediately hide the view.
      if (fadeOutAnimResource <= 0) {
        view.setVisibility(View.GONE);
      } else {
        // Hide the view once the closing animation ends.
        Animation closing = AnimationUtils.loadAnimation(
            view.getContext(), fadeOutAnimResource);
        // The view becomes GONE only when the animation ends.
        closing.setAnimationListener(new HideOnAnimationEndListener(view));
        view.startAnimation(closing);
      }
    }
  }

  /**
   * Show the view immediately with an optional animation.
   *
   * @param view the view to show
   * @param hideAnimation an optional animation played when the view is shown
   * @param visible whether the view is clickable
   */
  public static void setViewVisible(
      View view, int hideAnimation, boolean visible) {
    // Clickability is applied even when the view is already visible.
    view.setClickable(visible);

    // StepDescriptionView animates in over 500 ms; hideAnimation is ignored for it.
    if (view instanceof StepDescriptionView) {
      ((StepDescriptionView)view).animateIn(500);
    } else {
      view.clearAnimation();

      // Quick return if the view is already visible.
      if (view.getVisibility() == View.VISIBLE) return;
      view.setVisibility(View.VISIBLE);

      // If we have no open animation, immediately show the view.
      if (hideAnimation <= 0) return;

      Animation opening = AnimationUtils.loadAnimation(view.getContext(), hideAnimation);
      view.startAnimation(opening);
    }
  }

  /*
   * Check whether the two spanned strings contain the same types of spans at
   * the same ranges. Replacement spans must also be equal. This works best in
   * situations where the spans are applied in a deterministic order.
   */
  private static boolean sameSpans(Spanned original, Spanned updated) {
    // Spans are compared by position in these arrays, so the same spans in another order compare
    // unequal.
    Object[] originalSpans = original.getSpans(0, original.length(), Object.class);
    Object[] updatedSpans = updated.getSpans(0, updated.length(), Object.class);
    if (originalSpans.length != updatedSpans.length) return false;
    for (int i = 0; i < originalSpans.length; i++) {
      if (!originalSpans[i].getClass().equals(updatedSpans[i].getClass()) ||
          original.getSpanStart(originalSpans[i]) != updated.getSpanStart(updatedSpans[i]) ||
          original.getSpanEnd(originalSpans[i]) != updated.getSpanEnd(updatedSpans[i])) {
        return false;
      }

      // Only replacement spans are also compared for equality.
      if (originalSpans[i] instanceof ReplacementSpan) {
        // Other span types are checked only for class and range.
        if (!originalSpans[i].equals(updatedSpans[i])) return false;
      }
    }

    return true;
  }

  /**
   * Set the text within a TextView if and only if the new text is different.
   *
   * @param view the view to update
   * @param newText the new text to display
   * @return true if the text changed
   */
  public static boolean setTextIfChanged(TextView view, CharSequence newText) {
    CharSequence oldText = view.getText();
    // The same instance needs no update.
    if (oldText == newText) return false;

    // Check whether any CharSequence needed an update. Either the strings are
    // different or both are Spanned strings with non-matching, but otherwise
    // equal payloads.
    if (oldText.toString().equals(newText.toString())) {
      boolean oldIsSpanned = oldText instanceof Spanned;
      boolean newIsSpanned = newText instanceof Spanned;
      if (oldIsSpanned && newIsSpanned) {
        // If both strings are Spanned, they're equal if the spans are identical.
        if (sameSpans((Spanned)oldText, (Spanned)newText)) return false;
      } else if (!oldIsSpanned && !newIsSpanned) {
        return false;
      }
    }

    view.setText(newText);
    return true;
  }

  /**
   * Show the view with an optional animation
   *
   * @param view view to show
   * @param openAnimResource optional show animation
   */
  public static void showViewAnimated(View view, int openAnimResource) {
    // Always leaves the view clickable.
    setViewVisible(view, openAnimResource, true);
  }
}
