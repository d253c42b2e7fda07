package com.google.android.maps.driveabout.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.android.apps.maps.AttrIds;

/**
 * {@link TextView} that shrink-wraps to the autosized text.  It scales its
 * text to fit the given available width, and compacts it if necessary.
 */
public class SqueezedLabelView extends TextView {

  /**
   * Upper and lower bounds in pixels for the size fitTextToWidth picks. The setters keep both at
   * 1px or more.
   */
  private float maxTextSize;
  private float minTextSize;

  /**
   * A value of 0 or less means no cap; onMeasure caps the width only when this is positive.
   */
  private int maxWidth = -1;

  /**
   * Cache of the last fit. A negative lastDesiredWidth means nothing is cached, and the next
   * constrained measure refits.
   */
  private float lastDesiredWidth;
  private int lastAvailableWidth;

  public SqueezedLabelView(Context context) {
    super(context);
    init();
  }

  public SqueezedLabelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();

    // super's constructor does not process these attribute sets.
    TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.resourceIds);
    // getDimensionPixelSize returns 0 when the attribute is absent, so only positive values
    // replace the defaults from init(). Index 0 is the max size and index 1 the min size.
    float ts = a.getDimensionPixelSize(0, 0);
    if (ts > 0) {
      setMaxTextSize(ts);
    }
    ts = a.getDimensionPixelSize(1, 0);
    if (ts > 0) {
      setMinTextSize(ts);
    }
    a.recycle();
  }
  
  private int getAvailableWidth(int width) {
    return width - this.getPaddingLeft() - this.getPaddingRight();
  }

  /**
   * The default max is 16dp in pixels, e.g. 32px at density 2.0. The default min is 1px.
   */
  private final void init() {
    maxTextSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    minTextSize = 1;
    setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
  }
  
  private void invalidateCache() {
    lastDesiredWidth = -1;
    lastAvailableWidth = -1;
  }
  
  public float getMaxTextSize() {
    return maxTextSize;
  }

  public void setMaxTextSize(float maxTextSize) {
    // Values below 1px are raised to 1. Setting an equal size does nothing, so no relayout
    // happens.
    float size = Math.max(1.0f, maxTextSize);
    if (size != this.maxTextSize) {
      this.maxTextSize = size;
      invalidateCache();
      requestLayout();
      invalidate();
    }
  }

  /**
   * Adjusts the {@link TextView}'s textSize and textScale, such that it will fit in the given
   * {@code availableWidth}.
   *
   * WARNING: can change the size of the current font, use carefully.
   */
  void fitTextToWidth(int availableWidth) {
    // Recorded first so onMeasure can skip refitting for the same width.
    lastAvailableWidth = availableWidth;
    // Each fit starts from the full size at scale 1. The super setters are used so this class's
    // overrides don't clear the cache being filled.
    if (this.getTextSize() != maxTextSize) {
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    if (this.getTextScaleX() != 1.0f) {
      super.setTextScaleX(1.0f);
    }

    CharSequence text = getText();
    float desiredWidth = Layout.getDesiredWidth(text, getPaint());
    lastDesiredWidth = desiredWidth;

    if (desiredWidth > availableWidth) {
      // Squeeze the width first, decreasing it all 1% first, but limit it to 0.7f.
      final float MIN_SCALE = 0.7f;
      // Example: desired 200, available 150 gives 0.75 - 0.01 = 0.74. Available 100 would give
      // 0.49, which is raised to 0.7.
      super.setTextScaleX(Math.max(MIN_SCALE, availableWidth / desiredWidth - 0.01f));
      desiredWidth = Layout.getDesiredWidth(text, getPaint());

      // Shrink until we find a size that fits.
      while (desiredWidth > availableWidth) {
        // Proportional shrink, truncated to whole pixels. Example: available 100, desired 120,
        // size 20 gives 16.67, which becomes 16.
        float textSize = Math.max(minTextSize, (int) (availableWidth / desiredWidth * getTextSize()));
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // At the minimum size the loop stops even if the text is still too wide.
        if (textSize == minTextSize) {
          // There is no reason to continue trying to fit the text after it got to the smallest
          // allowable size.
          return;
        }
        desiredWidth = Layout.getDesiredWidth(text, getPaint());
      }
    }
  }

  public void setMinTextSize(float minTextSize) {
    float size = Math.max(1.0f, minTextSize);
    if (size != this.minTextSize) {
      this.minTextSize = size;
      invalidateCache();
      requestLayout();
      invalidate();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);

    // If we have a max width, cap the measured width to it.
    if (maxWidth > 0 && widthMode != MeasureSpec.UNSPECIFIED && width > maxWidth) {
      width = maxWidth;
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
    }

    int availableWidth = getAvailableWidth(width);

    if (widthMode == MeasureSpec.UNSPECIFIED) {
      // With unlimited width the text stays at max size and scale 1.
      fitTextToWidth(Integer.MAX_VALUE);
    } else if (lastDesiredWidth < 0) {
      fitTextToWidth(availableWidth);
    } else if ((lastDesiredWidth > availableWidth || lastDesiredWidth > lastAvailableWidth)
        && lastAvailableWidth != availableWidth) {
      // The available width is different than the last used one.
      fitTextToWidth(availableWidth);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    invalidateCache();
  }

  @Override
  public void setMaxWidth(int maxWidth) {
    // Stored here only and applied in onMeasure; super is not called.
    if (maxWidth != this.maxWidth) {
      this.maxWidth = maxWidth;
      invalidateCache();
    }
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    super.setPadding(left, top, right, bottom);
    invalidateCache();
  }

  @Override
  public void setTextScaleX(float size) {
    super.setTextScaleX(size);
    invalidateCache();
  }

  @Override
  public void setTextSize(float size) {
    super.setTextSize(size);
    invalidateCache();
  }
}
