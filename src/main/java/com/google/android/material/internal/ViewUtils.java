package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

/** Utility class for views. */
public abstract class ViewUtils {

  /** An interface to be called when an inset padding is known for a given view. */
  public interface OnApplyInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(
        View v,
        WindowInsetsCompat insets,
        RelativePadding initialPadding);
  }

  /** Stores padding values, indexed by: "start", "top", "end", "bottom". */
  public static class RelativePadding {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public RelativePadding(int start, int top, int end, int bottom) {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    public RelativePadding(RelativePadding other) {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }

    public void applyToView(View view) {
      ViewCompat.setPaddingRelative(view, start, top, end, bottom);
    }
  }

  public static void setupInsetsPadding(
      @NonNull final View initialView,
      @Nullable AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      @Nullable final OnApplyInsetsListener additionalInsetsListener
  ) {
    TypedArray a = initialView.getContext().obtainStyledAttributes(attrs, R.styleable.Insets, defStyleAttr, defStyleRes);
    final boolean paddingBottom = a.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
    final boolean paddingLeft = a.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
    final boolean paddingRight = a.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);
    // The flags are read into finals before recycling, because the listener runs after the
    // TypedArray is gone.
    a.recycle();

    doOnApplyWindowInsets(
        initialView,
        new OnApplyInsetsListener() {
          @Override
          public WindowInsetsCompat onApplyWindowInsets(
              View view,
              WindowInsetsCompat insets,
              RelativePadding initialPadding
          ) {
            if (paddingBottom) {
              initialPadding.bottom += insets.getSystemWindowInsetBottom();
            }
            boolean isRtl = ViewUtils.isLayoutRtl(view);
            if (paddingLeft) {
              // Insets are physical left and right, but padding is relative. In RTL the left inset
              // goes to end and the right inset goes to start. For example, in RTL a left inset of
              // 24 adds 24 to end.
              if (isRtl) {
                initialPadding.end += insets.getSystemWindowInsetLeft();
              } else {
                initialPadding.start += insets.getSystemWindowInsetLeft();
              }
            }
            if (paddingRight) {
              if (isRtl) {
                initialPadding.start += insets.getSystemWindowInsetRight();
              } else {
                initialPadding.end += insets.getSystemWindowInsetRight();
              }
            }
            initialPadding.applyToView(view);
            // The extra listener sees padding that already includes the insets, and its return
            // value becomes the result.
            if (additionalInsetsListener != null) {
              insets =
                  additionalInsetsListener.onApplyWindowInsets(view, insets, initialPadding);
            }
            return insets;
          }
        });
  }

  /** Gets called when a view wants to add a listener for applying window insets. */
  public static void doOnApplyWindowInsets(
      @NonNull View view, @NonNull final OnApplyInsetsListener listener) {
    // Padding is captured once, when the listener is registered. Padding set later by other code
    // is replaced on the next insets dispatch.
    final RelativePadding initialPadding = new RelativePadding(
      ViewCompat.getPaddingStart(view),
      view.getPaddingTop(),
      ViewCompat.getPaddingEnd(view),
      view.getPaddingBottom());

    ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
      @Override
      public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // A fresh copy is passed on each dispatch, so insets are added to the original padding
        // every time instead of piling up. For example, a bottom padding of 8 with a bottom inset
        // of 48 gives 56 on every dispatch, not 104 on the second one.
        return listener.onApplyWindowInsets(view, insets, new RelativePadding(initialPadding));
      }
    });

    // Without this request, insets would not reach the new listener until the next dispatch.
    requestApplyInsetsWhenAttached(view);
  }

  public static float dpToPx(Context context, int dp) {
    // The result is a float and is not rounded. At density 2.0, 8 dp gives 16.0 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Finds a suitable parent to use for overlays based on a given view.
   *
   * @param view A view to search from.
   * @return A suitable parent for overlays based on the given view.
   */
  @Nullable
  public static ViewGroup findSuitableParent(@Nullable View view) {
    if (view == null) {
      return null;
    }

    View rootView = view.getRootView();
    // The content frame of the window is preferred.
    ViewGroup suitableParent = rootView.findViewById(android.R.id.content);
    if (suitableParent != null) {
      return suitableParent;
    }
    // The root is used only if it is a ViewGroup other than the view itself. A view that is its
    // own root yields null.
    if (rootView != view && rootView instanceof ViewGroup) {
      return ((ViewGroup) rootView);
    }
    return null;
  }

  @Nullable
  public static ViewOverlayImpl getOverlay(@NonNull View view) {
    return createOverlay(findSuitableParent(view));
  }

  /**
   * Creates a {@link ViewOverlayImpl} for the given {@link View}.
   *
   * @param viewGroup A View to create an Overlay for.
   * @return The ViewOverlay object for the given View, or null if the View is null.
   */
  @Nullable
  public static ViewOverlayImpl createOverlay(@Nullable View viewGroup) {
    return (viewGroup == null) ? null : new ViewOverlayApi18(viewGroup);
  }

  /**
   * Calculates the accumulated elevation of all ancestors of the view, stopping once the
   * first ancestor has been reached that is not a View. This is because only Views can have
   * elevation.
   *
   * @param view The View whose ancestors' elevation is summed.
   * @return The accumulated elevation of the ancestors of the view.
   */
  public static float getAccumulatedElevation(View view) {
    float elevation = 0F;
    ViewParent parent = view.getParent();
    // The walk stops at the first parent that is not a View. The view's own elevation is not
    // included.
    while (parent instanceof View) {
      elevation += ViewCompat.getElevation((View) parent);
      parent = parent.getParent();
    }
    return elevation;
  }

  public static boolean isLayoutRtl(View view) {
    return (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL);
  }

  /**
   * Return a Porter-Duff mode corresponding to the given int.
   *
   * @param value The Porter-Duff mode value.
   * @param defaultMode The default value in case value doesn't match any currently supported PD mode
   * @return The PorterDuff.Mode enum corresponding to the given value.
   */
  public static PorterDuff.Mode getPorterDuffMode(int value, PorterDuff.Mode defaultMode) {
    // Any value other than these six returns defaultMode.
    switch (value) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  public static void requestApplyInsetsWhenAttached(@NonNull View view) {
    if (ViewCompat.isAttachedToWindow(view)) {
      // View is attached, we can fire request now
      ViewCompat.requestApplyInsets(view);
    } else {
      // We need to wait until the view is attached
      view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View view) {
            // The listener removes itself, so insets are requested only on the first attach.
            view.removeOnAttachStateChangeListener(this);
            ViewCompat.requestApplyInsets(view);
          }

          @Override
          public void onViewDetachedFromWindow(View view) {}
        });
    }
  }
}
