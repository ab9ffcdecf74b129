/*
 * Animates a TextView's scale between two transition states. captureStartValues and
 * captureEndValues both call captureScale, which records only the horizontal scale of TextViews
 * under one key. createAnimator later reads both maps to build a ValueAnimator. The captured
 * horizontal value is applied to both axes, so the text grows or shrinks evenly.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

/** A {@link Transition} that animates the scale of TextViews. */
public class TextScale extends Transition {

  /**
   * Key for the scale in each TransitionValues map; the same key is written at capture and read in
   * createAnimator.
   */
  private static final String PROPNAME_SCALE = "android:textscale:scale";

  private void captureScale(TransitionValues transitionValues) {
    View view = transitionValues.view;
    // Non-TextViews get no entry, and createAnimator skips them through its own type check.
    if (!(view instanceof TextView)) {
      return;
    }
    TextView textview = (TextView) view;
    transitionValues.values.put(PROPNAME_SCALE, textview.getScaleX());
  }

  @Override
  public void captureStartValues(@NonNull TransitionValues transitionValues) {
    captureScale(transitionValues);
  }

  @Override
  public void captureEndValues(@NonNull TransitionValues transitionValues) {
    captureScale(transitionValues);
  }

  @Override
  @Nullable
  public Animator createAnimator(
      @NonNull ViewGroup sceneRoot,
      @Nullable TransitionValues startValues,
      @Nullable TransitionValues endValues) {
    // Returns null, meaning no animation, when the view is missing from either scene.
    if (startValues == null || endValues == null) {
      return null;
    }
    if (!(startValues.view instanceof TextView) || !(endValues.view instanceof TextView)) {
      return null;
    }
    final TextView textview = (TextView) endValues.view;
    Map<String, Object> startVals = startValues.values;
    Map<String, Object> endVals = endValues.values;
    // A missing entry counts as unscaled, 1f.
    float startScale =
        startVals.get(PROPNAME_SCALE) != null ? (float) startVals.get(PROPNAME_SCALE) : 1f;
    float endScale =
        endVals.get(PROPNAME_SCALE) != null ? (float) endVals.get(PROPNAME_SCALE) : 1f;
    // Equal scales need no animation; for example, 1f to 1f returns null.
    if (startScale == endScale) {
      return null;
    }
    // For example, with start 0.8f and end 1f, each frame yields a value between them, which is
    // written to both scale axes of the end view.
    ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
    animator.addUpdateListener(
        new AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
            float animatedValue = (float) valueAnimator.getAnimatedValue();
            textview.setScaleX(animatedValue);
            textview.setScaleY(animatedValue);
          }
        });
    return animator;
  }
}
