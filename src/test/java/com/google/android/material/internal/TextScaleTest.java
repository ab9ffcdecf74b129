/*
 * Tests the TextScale transition: it captures the scale at the start and at the end, and builds an
 * animator only for a TextView whose scale changes.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.transition.TransitionValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextScaleTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextScale transition = new TextScale();

    /**
     * Sets the view's scaleX before capturing, so the captured values hold that scale.
     */
    private TransitionValues captured(View view, float scale, boolean start) {
        view.setScaleX(scale);
        TransitionValues values = new TransitionValues(view);
        if (start) {
            transition.captureStartValues(values);
        } else {
            transition.captureEndValues(values);
        }
        return values;
    }

    @Test
    public void animatesATextViewBetweenTwoDifferentScales() {
        TextView text = new TextView(activity);
        FrameLayout root = new FrameLayout(activity);
        TransitionValues from = captured(text, 1f, true);
        TransitionValues to = captured(text, 2f, false);
        ValueAnimator animator = (ValueAnimator) transition.createAnimator(root, from, to);
        // Moving the animator to its end must leave the view at the end scale. scaleY is checked
        // although only scaleX was set, so the animator drives both axes.
        animator.setCurrentPlayTime(animator.getDuration());
        assertEquals(2f, text.getScaleY(), 0f);

        // Equal start and end scales give no animator, and neither does a plain View that is not a
        // TextView.
        assertNull(transition.createAnimator(root, captured(text, 1.5f, true), captured(text, 1.5f, false)));
        View plain = new View(activity);
        assertNull(transition.createAnimator(root, captured(plain, 1f, true), captured(plain, 2f, false)));
    }
}
