/*
 * Exercises the ViewUtils helpers under Robolectric: window-inset padding, dp-to-px conversion,
 * overlay parent lookup, ancestor elevation and the tint-mode lookup. The padded helper gives a
 * view padding, enables the chosen inset sides through an attribute set, and dispatches fixed
 * system window insets to it. It returns the view so the first test can read back its final
 * padding. The other tests build small view trees on the shared activity and compare each helper's
 * result with hand-computed numbers.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own set-up activity,
     * and content views set by one test do not carry into another.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Padding 1, 2, 3, 4 plus system window insets 10, 20, 30, 40 for the chosen sides. */
    private View padded(boolean rtl, int... flags) {
        View view = new View(activity);
        view.setPadding(1, 2, 3, 4);
        // Only the right-to-left view is attached as the content view before the insets arrive;
        // the other views stay detached.
        if (rtl) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            activity.setContentView(view);
        }
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int flag : flags) {
            builder.addAttribute(flag, "true");
        }
        AttributeSet attrs = builder.build();
        // A one-element array lets the lambda record the bottom padding handed to the listener,
        // because a plain local int could not be assigned from inside it.
        int[] seenBottom = new int[1];
        // The listener returns the insets unchanged, so the only observable effect is the padding
        // the helper applies.
        ViewUtils.setupInsetsPadding(view, attrs, 0, 0, (v, insets, padding) -> {
            seenBottom[0] = padding.bottom;
            return insets;
        });
        // Inset values are left 10, top 20, right 30, bottom 40, and each is added only on a side
        // whose attribute is enabled.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build();
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        // The padding passed to the listener must already equal the view's final bottom padding,
        // so the listener sees the padding after the insets are added.
        assertEquals(view.getPaddingBottom(), seenBottom[0]);
        return view;
    }

    @Test
    public void insetsPaddingAddsTheChosenInsetsAndSwapsSidesRightToLeft() {
        // Left, right and bottom are enabled and top is not, so the expected padding is 1+10=11,
        // 2, 3+30=33 and 4+40=44.
        View all = padded(false, R.attr.paddingBottomSystemWindowInsets, R.attr.paddingLeftSystemWindowInsets,
                R.attr.paddingRightSystemWindowInsets);
        assertEquals("11 2 33 44", all.getPaddingLeft() + " " + all.getPaddingTop() + " " + all.getPaddingRight() + " " + all.getPaddingBottom());
        // With no attributes enabled, the original padding comes back untouched.
        View none = padded(false);
        assertEquals("1 2 3 4", none.getPaddingLeft() + " " + none.getPaddingTop() + " " + none.getPaddingRight() + " " + none.getPaddingBottom());
        // Right to left, the left attribute still grows the physical left side to 1+10=11, while
        // the right side keeps its 3.
        View rtl = padded(true, R.attr.paddingLeftSystemWindowInsets);
        assertEquals("11 3", rtl.getPaddingLeft() + " " + rtl.getPaddingRight());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxFollowsTheDensity() {
        // xhdpi is density 2.0, so 8 dp converts to 16 px.
        assertEquals(16f, ViewUtils.dpToPx(activity, 8), 0f);
    }

    @Test
    public void overlaysGoOnTheContentViewOrTheRoot() {
        View shown = new View(activity);
        // Once the view is the activity's content, the suitable parent is the framework content
        // frame, and the overlay is the API 18 overlay wrapper.
        activity.setContentView(shown);
        assertSame(activity.findViewById(android.R.id.content), ViewUtils.findSuitableParent(shown));
        assertTrue(ViewUtils.getOverlay(shown) instanceof ViewOverlayApi18);

        // In a detached tree the lookup stops at the top view, so the child yields its FrameLayout
        // root. A view with no parent yields null, and so does its overlay.
        FrameLayout root = new FrameLayout(activity);
        View child = new View(activity);
        root.addView(child);
        assertSame(root, ViewUtils.findSuitableParent(child));
        assertNull(ViewUtils.findSuitableParent(new View(activity)));
        assertNull(ViewUtils.getOverlay(new View(activity)));
    }

    @Test
    public void elevationSumsTheAncestorsOnly() {
        FrameLayout outer = new FrameLayout(activity);
        FrameLayout inner = new FrameLayout(activity);
        View view = new View(activity);
        // Only ancestors count: 2 + 3 = 5, and the view's own elevation of 7 is left out.
        outer.setElevation(2f);
        inner.setElevation(3f);
        view.setElevation(7f);
        outer.addView(inner);
        inner.addView(view);
        assertEquals(5f, ViewUtils.getAccumulatedElevation(view), 0f);
    }

    @Test
    public void porterDuffModesByTheirAttributeValues() {
        PorterDuff.Mode fallback = PorterDuff.Mode.DST;
        // Each attribute value is paired with the mode at the same index, and 4 is expected to map
        // to nothing and return the fallback.
        int[] values = {3, 5, 9, 14, 15, 16, 4};
        PorterDuff.Mode[] modes = {PorterDuff.Mode.SRC_OVER, PorterDuff.Mode.SRC_IN, PorterDuff.Mode.SRC_ATOP,
                PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN, PorterDuff.Mode.ADD, fallback};
        for (int i = 0; i < values.length; i++) {
            assertEquals(modes[i], ViewUtils.getPorterDuffMode(values[i], fallback));
        }
    }
}
