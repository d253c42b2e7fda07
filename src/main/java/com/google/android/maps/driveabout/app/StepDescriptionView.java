/*
 * Renders one route step as a maneuver icon, one or two self-shrinking labels, an optional
 * distance line and two cycling indicators. Each setter stores its value, returns early when the
 * value is unchanged, and calls updateView. It passes true when only the distance-dependent text
 * needs refreshing and false when the labels must be rebuilt. updateView chooses a compact layout,
 * which pairs this step's route label with the next step's label, or the full layout. In the full
 * layout, updateLabels sorts the ramp, primary and secondary names into the labels, and fitLabel
 * asks the shared formatter to build text for a given width.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import navigation2.RouteStep;
import navigation2.TransitIcons;
import tilecache.TileListener;
import tilecache.TileResult;

/**
 * The {@link StepDescriptionView} shows an overview and description of a
 * navigation step.
 */
public class StepDescriptionView extends RelativeLayout implements
    TileListener {

  /**
   * The style to use for the background of this view.
   */
  private int backgroundStyle;

  /**
   * True while rendering in compact mode.
   */
  private boolean compactMode;

  /**
   * TopBarView fills remainingDistance and routeIndex; both are passed to the formatter. A
   * negative distance hides the plain text.
   */
  private boolean showPlainText = true;
  private float remainingDistance;
  private int routeIndex;
  
  private RouteStep step;
  /**
   * Holds the step drawn last, so updateView reloads the maneuver icon only when the step object
   * changes.
   */
  private RouteStep previousStep;
  
  private ImageView maneuverIcon;

  private SqueezedLabelView primaryLabel;
  private SqueezedLabelView secondaryLabel;
  
  private ImageView firstIndicator;
  private ImageView secondIndicator;

  private View labelContainer;
  private View plainContainer;
  private LinearLayout orientedContainer;

  private View primaryBackground;
  private View secondaryBackground;

  private TextView plainText;

  private RouteTextFormatter renderer;

  public StepDescriptionView(Context context) {
    super(context);
    initViews(context);
  }

  public StepDescriptionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }
  
  private void initViews(Context context) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.step_description, this, true);

    primaryLabel = (SqueezedLabelView) findViewById(R.id.step_primary_label);
    secondaryLabel = (SqueezedLabelView) findViewById(R.id.step_secondary_label);

    primaryBackground = findViewById(R.id.background);
    labelContainer = findViewById(R.id.step);
    orientedContainer = (LinearLayout) findViewById(R.id.containerList);

    // When the layout has no separate secondary background, it shares the primary one.
    // setBackgroundStyle compares the two by identity so that it does not clear a shared view
    // right after styling it.
    secondaryBackground = findViewById(R.id.secondary_background);
    if (secondaryBackground == null) {
      secondaryBackground = primaryBackground;
    }

    maneuverIcon = (ImageView) findViewById(R.id.step_image);

    firstIndicator = (ImageView) findViewById(R.id.step_indicator_1);
    secondIndicator = (ImageView) findViewById(R.id.step_indicator_2);
    plainText = (TextView) findViewById(R.id.text);
    plainContainer = findViewById(R.id.text_container);
    
    renderer = RouteTextFormatter.getInstance();
  }

  private void fitLabel(SqueezedLabelView view, Collection steps,
      int imminence, float maxSize, boolean showIcon, boolean condensed, int availableWidth) {

    // Text is measured with a copy of the label's paint reset to scale 1 and the maximum size.
    // This way the text is built for the unsqueezed font, however the label last shrank itself.
    TextPaint paint = new TextPaint(view.getPaint());
    paint.setTextScaleX(1.f);
    paint.setTextSize(maxSize);

    boolean iconVisible = false;
    if (showIcon) {
      int type = step.getType();
      if (type == 1) {
        // Step type 1 always shows the icon.
        iconVisible = true;
      } else {
        // For other types, only turn types can show the icon, and only when the preceding step is
        // faster than 50 or the step has primary names.
        boolean highwaySpeed = (step.getPrevious() != null)
            && (step.getPrevious().getSpeed() > 50.0f);
        iconVisible = RouteStep.isTurnType(type)
            && (highwaySpeed || !step.getPrimary().isEmpty());
      }
    }

    // Do not condense if we're showing the icon.
    condensed = condensed && !iconVisible;
    CharSequence text = renderer.buildStepList(steps,
        imminence, availableWidth, paint, iconVisible, condensed, this);
    ViewVisibilityUtil.setTextIfChanged(view, text);

    // The maximum size is set after the text. SqueezedLabelView clears its fit cache and requests
    // layout only when this size actually changes.
    view.setMaxTextSize(maxSize);
  }
  
  /**
   * With geometryOnly true, the parts that depend only on the step are skipped: the primary text
   * and gravity in compact layout, and updateLabels in the full layout. The distance-bearing text
   * is refreshed on every call.
   */
  void updateView(boolean geometryOnly) {
    if (step != null) {
      // Steps are compared by identity, so the icon is rebuilt only when a different step object
      // arrives.
      if (step != previousStep) {
        maneuverIcon.setImageDrawable(
            TransitIcons.getTransitDrawable(getContext(), step));
      }
      // The compact layout needs compact mode, a secondary name or ramp on this step, and a next
      // step with its own secondary name. Otherwise the full layout is used, even in compact mode.
      if (compactMode && (step.getFirstSecondary() != null || step.getRamp() != null)
          && step.getNext() != null && step.getNext().getFirstSecondary() != null) {
        // Compact display of the upcoming turn together with the next step.

        if (!geometryOnly) {
          primaryLabel.setVisibility(VISIBLE);

          float tabSize = getContext().getResources().getDimension(
              R.dimen.step_label_tab_text_size);
          primaryLabel.setMaxTextSize(tabSize);
          ViewVisibilityUtil.setTextIfChanged(primaryLabel,
              renderer.formatStepLabel(step.getNext(), this));
        }

        secondaryLabel.setVisibility(VISIBLE);
        // The route label gets the distance truncated by the int cast, so 812.7 is passed as 812.
        ViewVisibilityUtil.setTextIfChanged(
            secondaryLabel, renderer.formatRouteLabel(step,
              (int) remainingDistance, routeIndex, this));

        if ((orientedContainer.getOrientation() == LinearLayout.HORIZONTAL) && !geometryOnly) {
          primaryLabel.setGravity(Gravity.LEFT);
          secondaryLabel.setGravity(Gravity.RIGHT);
        }

        // The full-layout branch makes both containers visible again.
        labelContainer.setVisibility(GONE);
        plainContainer.setVisibility(GONE);
      } else {
        // A distance of exactly 0 still shows the line, because only values below zero hide it.
        if (showPlainText && remainingDistance >= 0.0f) {
          Spannable text = renderer.formatDistance((int) remainingDistance,
              routeIndex, false);
          ViewVisibilityUtil.setTextIfChanged(plainText, text);
          plainText.setVisibility(VISIBLE);
        } else {
          plainText.setVisibility(GONE);
        }

        if (!geometryOnly) {
          updateLabels();
        }

        labelContainer.setVisibility(VISIBLE);
        plainContainer.setVisibility(VISIBLE);
      }
    } else {
      // With no step, all text is hidden and a fixed background resource is set on the icon. The
      // containers keep whatever visibility they had.
      primaryLabel.setVisibility(GONE);
      secondaryLabel.setVisibility(GONE);
      plainText.setVisibility(GONE);
      maneuverIcon.setBackgroundResource(2130837724);
    }

    // Recorded after drawing so that the next call can tell whether the step changed.
    previousStep = step;
  }

  private void updateLabels() {
    // The ramp goes first, then the primary names after the formatter removes duplicates. The four
    // branches below cover every combination of empty and non-empty primary and secondary lists.
    Collection primary = new ArrayList();

    // If we have a ramp, add that first.
    if (step.getRamp() != null) primary.add(step.getRamp());
    primary.addAll(RouteTextFormatter.removeDuplicateSteps(step.getPrimary()));

    Collection secondary =
      RouteTextFormatter.removeDuplicateSteps(step.getSecondary());

    boolean horizontal = (orientedContainer.getOrientation() == LinearLayout.HORIZONTAL);

    // 1 when horizontal, else 2.
    int downgradeFactor = horizontal ? 1 : 2;

    // This is the maximum amount of stretch we will do.
    int availableWidth = (int) (1.5f * orientedContainer.getWidth());

    // Both lists are non-empty: primary names go in the first label without an icon, and secondary
    // names go in the second label, where the icon is allowed.
    if (!primary.isEmpty()) {
      if (!secondary.isEmpty()) {
        primaryLabel.setVisibility(VISIBLE);
        secondaryLabel.setVisibility(VISIBLE);

        float tabSize = getContext().getResources().getDimension(
            R.dimen.step_label_primary_text_size);
        // Side-by-side labels each get half of the stretched width, and the tab text size is used.
        // For a 400 px container the width is 600, so each label gets 300.
        if (horizontal) {
          // Split the previous available length into two, giving one to each:
          availableWidth /= 2;
          tabSize = getContext().getResources().getDimension(
              R.dimen.step_label_tab_text_size);
        }
        // Both labels here are fitted with imminence 1 in either orientation, whereas the
        // single-label branches pass downgradeFactor.
        fitLabel(primaryLabel, primary, 1, tabSize, false, false, availableWidth);

        // The secondary label keeps its own current maximum size and is condensed only in
        // horizontal orientation, unless fitLabel shows the icon.
        fitLabel(secondaryLabel, secondary, 1, secondaryLabel.getMaxTextSize(),
            true, horizontal, availableWidth);

        if (horizontal) {
          // Align the two labels toward each other:
          primaryLabel.setGravity(Gravity.RIGHT);
          secondaryLabel.setGravity(Gravity.LEFT);
        }

      } else {
        primaryLabel.setVisibility(VISIBLE);
        secondaryLabel.setVisibility(GONE);

        // A single primary name uses the primary text size; two or more names use the tab text
        // size.
        float primarySize = getContext().getResources().getDimension((primary.size() == 1)
            ? R.dimen.step_label_primary_text_size : R.dimen.step_label_tab_text_size);
        fitLabel(primaryLabel, primary, downgradeFactor, primarySize,
            false, false, availableWidth);

        if (horizontal) {
          // Center label.
          primaryLabel.setGravity(Gravity.CENTER);
        }
      }
    } else if (!secondary.isEmpty()) {
      // When there are only secondary names, they are shown in the primary label, with the icon
      // allowed and the secondary label hidden.
      primaryLabel.setVisibility(VISIBLE);
      secondaryLabel.setVisibility(GONE);
      float secondarySize = getContext().getResources().getDimension((secondary.size() == 1)
          ? R.dimen.step_label_primary_text_size : R.dimen.step_label_tab_text_size);
      fitLabel(primaryLabel, secondary, downgradeFactor, secondarySize, true, false, availableWidth);
      if (horizontal) {
        primaryLabel.setGravity(Gravity.CENTER);
      }
    } else {
      // With no names at all, fitLabel is bypassed and a fixed string is shown: the board-transit
      // text for step type 14, and the continue text for any other type.
      primaryLabel.setVisibility(VISIBLE);
      secondaryLabel.setVisibility(GONE);
      float primarySize = getContext().getResources().getDimension(
          R.dimen.step_label_primary_text_size);
      primaryLabel.setMaxTextSize(primarySize);
      String text;
      if (step.getType() == 14) {
        text = getContext().getString(R.string.board_transit);
      } else {
        text = getContext().getString(R.string.continue_);
      }
      ViewVisibilityUtil.setTextIfChanged(primaryLabel, text);
      if (horizontal) {
        primaryLabel.setGravity(Gravity.CENTER);
      }
    }
  }

  /**
   * Returns the second {@link ImageView} that indicates the step display is cycling.
   */
  public View getSecondIndicator() {
    return secondIndicator;
  }

  /**
   * Sets the remaining distance, in meters, that this description view shows.
   */
  public void setRemainingDistance(float remainingDistance) {
    // The comparison is an exact float comparison, so any change, however small, triggers a
    // geometry-only refresh.
    if (remainingDistance == this.remainingDistance) {
      return;
    }
    this.remainingDistance = remainingDistance;
    updateView(true);
  }
  
  /**
   * Sets the route index that the formatter is given with the distance.
   */
  public void setRouteIndex(int routeIndex) {
    if (routeIndex == this.routeIndex) {
      return;
    }
    this.routeIndex = routeIndex;
    updateView(true);
  }

  /**
   * Sets the step to show. Pass {@code null} to reset the view.
   */
  public void setStep(RouteStep step) {
    // Steps are compared by identity, so an equal but distinct object still triggers a full
    // rebuild.
    if (step == this.step) {
      return;
    }
    this.step = step;
    updateView(false);
  }

  @Override
  public void onTileUpdate(TileResult tileUpdate) {
    // Posting defers the work to this view's message queue, so it runs on the UI thread and not
    // inside the tile callback.
    post(new StepDescriptionHideRunnable(this));
  }
  
  /**
   * Displays the distance to the upcoming turn.
   */
  public void setShowPlainText(boolean showPlainText) {
    if (showPlainText == this.showPlainText) {
      return;
    }

    this.showPlainText = showPlainText;
    updateView(true);
  }
  
  /**
   * Toggles the two indicators used when the step display is cycling.
   * @param animate {@code true} animates the toggling.
   */
  public void setIndicatorVisibility(boolean indicator1, boolean indicator2,
      boolean animate) {

    // The current state is read from the views themselves, so the call does nothing when both
    // already match.
    boolean visible1 = firstIndicator.getVisibility() == View.VISIBLE;
    boolean visible2 = secondIndicator.getVisibility() == View.VISIBLE;

    if ((indicator1 == visible1) && (indicator2 == visible2)) {
      return;
    }

    // Hidden indicators become INVISIBLE rather than GONE, so they keep their layout space.
    secondIndicator.setVisibility(indicator2 ? View.VISIBLE : View.INVISIBLE);
    firstIndicator.setVisibility(indicator1 ? View.VISIBLE : View.INVISIBLE);

    // Any running fade is cleared first so that it cannot play on top of the new state.
    secondIndicator.clearAnimation();
    firstIndicator.clearAnimation();

    if (animate) {
      // Showing an indicator is immediate; hiding it fades out over 500 msecs.
      if (visible1 != indicator1) {
        // Only an indicator whose state changed is animated, and the start alpha follows its old
        // visibility. Hiding a visible indicator, for example, runs from 1.0 to 0.0.
        AlphaAnimation anim = new AlphaAnimation(visible1 ? 1.0f : 0.0f, indicator1 ? 1.0f : 0.0f);
        anim.setDuration(indicator1 ? 0 : 500);
        firstIndicator.startAnimation(anim);
      }

      if (visible2 != indicator2) {
        AlphaAnimation anim = new AlphaAnimation(visible2 ? 1.0f : 0.0f, indicator2 ? 1.0f : 0.0f);
        anim.setDuration(indicator2 ? 0 : 500);
        secondIndicator.startAnimation(anim);
      }
    }
  }

  /**
   * Returns the first {@link ImageView} that indicates the step display is
   * cycling.
   */
  public View getFirstIndicator() {
    return firstIndicator;
  }

  /**
   * The field starts at 0, so calling with 0 on a fresh view returns early. Any style other than 1
   * or 2 clears all three backgrounds.
   */
  public void setBackgroundStyle(int backgroundStyle) {
    if (backgroundStyle == this.backgroundStyle) {
      return;
    }
    this.backgroundStyle = backgroundStyle;

    // Style 1 is used while off route, style 2 while on route.
    switch (backgroundStyle) {
      case 1: {
        labelContainer.setBackgroundResource(R.drawable.step_background_panel_red);
        primaryBackground.setBackgroundResource(R.drawable.step_tape_background_red);
        // The secondary background is cleared only when it is a separate view; clearing a shared
        // view would erase the tape that was just set.
        if (primaryBackground != secondaryBackground) {
          secondaryBackground.setBackgroundDrawable(null);
        }
        break;
      }
      case 2: {
        labelContainer.setBackgroundResource(R.drawable.step_background_panel_green);
        primaryBackground.setBackgroundResource(R.drawable.step_tape_background_green);
        if (primaryBackground != secondaryBackground) {
          secondaryBackground.setBackgroundDrawable(null);
        }
        break;
      }
      default: {
        labelContainer.setBackgroundDrawable(null);
        primaryBackground.setBackgroundDrawable(null);
        secondaryBackground.setBackgroundDrawable(null);
        break;
      }
    }
  }

  public void setCompactMode(boolean compactMode) {
    if (compactMode == this.compactMode) {
      return;
    }

    this.compactMode = compactMode;
    // Compact mode changes which layout updateView picks, so a full rebuild is needed.
    updateView(false);
  }

  /**
   * Animates the view into visible.
   */
  public void animateIn(int startOffset) {
    // Pending animations are cleared first so that this call can cut short an animateOut still in
    // progress.
    labelContainer.clearAnimation();
    orientedContainer.clearAnimation();

    // Only a GONE view is made visible and animated; a view that is VISIBLE or INVISIBLE is left
    // as it is.
    if (getVisibility() == View.GONE) {
      setVisibility(View.VISIBLE);

      // In compact mode the panel does not slide; only the text container animates, with the same
      // start offset.
      if (!compactMode) {
        Animation panelAnimation = AnimationUtils.loadAnimation(
            getContext(), R.anim.step_description_slide_in_top);
        panelAnimation.setStartOffset(startOffset);
        labelContainer.startAnimation(panelAnimation);
      }

      Animation textAnimation = AnimationUtils.loadAnimation(
          getContext(), R.anim.step_description_enter);

      textAnimation.setStartOffset(startOffset);
      orientedContainer.startAnimation(textAnimation);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Only width changes trigger the refresh, because the labels are fitted to the container
    // width.
    if (w != oldw) {
      // Refresh the view after this layout pass is complete.
      post(new StepDescriptionHideTask(this));
    }
  }

  /**
   * Returns true iff the label is visible.
   */
  public boolean isLabelVisible() {
    // Returns false while the compact layout is active, because that layout hides the label
    // container.
    return (labelContainer.getVisibility() == View.VISIBLE);
  }

  /**
   * Animates the view out.
   */
  public void animateOut() {
    labelContainer.clearAnimation();
    orientedContainer.clearAnimation();

    // This method never changes the view's own visibility; that is left to the listener attached
    // to the text animation.
    if (getVisibility() == View.VISIBLE) {
      if (!compactMode) {
        Animation slideOutAnimation = AnimationUtils.loadAnimation(
            getContext(), R.anim.step_description_slide_out_top);
        labelContainer.startAnimation(slideOutAnimation);
      }

      Animation textLeaveAnimation = AnimationUtils.loadAnimation(
          getContext(), R.anim.step_description_leave);
      textLeaveAnimation.setAnimationListener(new HideOnAnimationEndListener(this));
      orientedContainer.startAnimation(textLeaveAnimation);
    }
  }
}
