/*
 * Switches the navigation top bar between four contents: a step description, a route selector,
 * destination buttons or plain text. It also drives separate instruction and status text views.
 * Each public show method sets clickability, prepares its target and calls showView with a marker
 * string. showView animates the current view out and the new one in only when the target differs.
 * showStep also pushes the step, off-route distance, route index and compact flag into the
 * StepDescriptionView, and uses updateStatus to choose between a keep-left or keep-right status
 * and a previous-turn instruction. setTextViews supplies those two text views and must run before
 * anything shows them.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import navigation2.Trip;
import navigation2.RouteStep;
import navigation2.TransitIcons;

/**
 * Shows a {@link StepDescriptionView} together with other related information,
 * such as the distance remaining until the next step.
 */
public class TopBarView extends FrameLayout {

  private StepDescriptionView stepDescription;

  private RouteSelectorView routeSelector;
  private TextView plainText;
  private ViewGroup destinationButtons;

  private Button firstButton;
  private Button secondButton;
  private Button thirdButton;

  private TextView instructionText;
  private TextView statusText;

  /**
   * Starts as the plain text view and is compared by identity in showView.
   */
  private View currentView;
  
  /**
   * These flags track the last requested state, so repeated show or hide calls do not restart the
   * fade animations.
   */
  private boolean instructionVisible;
  private boolean statusVisible;

  public TopBarView(Context context) {
    super(context);
    initViews(context);
  }

  public TopBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  private void initViews(Context context) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.top_bar_view, this, true);

    stepDescription = (StepDescriptionView) findViewById(R.id.step_description);
    // Starting with style 2 gives the on-route background right after inflation.
    stepDescription.setBackgroundStyle(2);
    
    routeSelector = (RouteSelectorView) findViewById(R.id.route_selector);
    plainText = (TextView) findViewById(R.id.top_bar_text);

    destinationButtons = (ViewGroup) findViewById(R.id.destination_buttons);
    
    firstButton = (Button) findViewById(R.id.destination_add_stops);
    secondButton = (Button) findViewById(R.id.destination_map_search);
    thirdButton = (Button) findViewById(R.id.destination_cancel);
    
    setupCloseText();

    currentView = plainText;
  }

  /**
   * The marker strings are compared by identity; any other text is shown as plain text.
   */
  private void showView(CharSequence type) {
    // Only the literal marker constants match this identity comparison; a string with equal
    // characters built elsewhere is shown as plain text. Unlike the other branches, switching to
    // the step description leaves the instruction and status lines alone.
    if (type == "__step_description") {
      if (currentView != stepDescription) {
        // First, animate the existing view out:
        ViewVisibilityUtil.hideView(currentView, R.anim.step_description_leave);

        // Then, switch the view and animate in:
        currentView = stepDescription;
        ViewVisibilityUtil.setViewVisible(currentView, R.anim.step_description_enter, false);
      }
    } else if (type == "__route_overview") {
      if (currentView != routeSelector) {
        hideInstruction();
        hideStatus();

        ViewVisibilityUtil.hideView(currentView, R.anim.step_description_leave);

        currentView = routeSelector;
        ViewVisibilityUtil.setViewVisible(currentView, R.anim.step_description_enter, false);
      }
    } else if (type == "__destination_buttons") {
      if (currentView != destinationButtons) {
        hideInstruction();
        hideStatus();

        ViewVisibilityUtil.hideView(currentView, R.anim.step_description_leave);

        currentView = destinationButtons;
        ViewVisibilityUtil.setViewVisible(currentView, R.anim.step_description_enter, false);
      }
    } else {
      if (currentView != plainText) {
        hideInstruction();
        hideStatus();

        ViewVisibilityUtil.hideView(currentView, R.anim.step_description_leave);

        currentView = plainText;
        ViewVisibilityUtil.setViewVisible(currentView, R.anim.step_description_enter, false);
      }
      
      // The text is set even when the view did not switch, so repeated showText calls update the
      // message.
      ViewVisibilityUtil.setTextIfChanged(plainText, type);
    }
  }

  /**
   * Formats the in_n string around a marker, then covers the marker's characters with an IconSpan
   * of the step's transit drawable. When there is no drawable, the marker text stays as it is.
   */
  private void setStepImage(RouteStep step) {
    String text = getContext().getString(R.string.in_n, "<image>");
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(text);
    int imageStart = text.indexOf("<image>");
    Drawable transitIcon =
        TransitIcons.getTransitDrawable(getContext(), step);
    if (transitIcon != null) {
      float iconSize = getContext().getResources().getDimension(R.dimen.text_next_step_padding);
      IconSpan iconSpan = new IconSpan(transitIcon, iconSize, iconSize);
      builder.setSpan(iconSpan, imageStart, imageStart +
          "<image>".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    ViewVisibilityUtil.setTextIfChanged(instructionText, builder);
  }
  
  /**
   * Side 1 gives keep-left and side 2 gives keep-right. Any other side leaves the text unchanged
   * and returns false, so the caller hides the status.
   */
  private boolean setStatusText(int side) {
    if (side == 1 || side == 2) {
      String status;
      if (side == 1) {
        status = getContext().getString(R.string.keep_left);
      } else {
        status = getContext().getString(R.string.keep_right);
      }
      ViewVisibilityUtil.setTextIfChanged(statusText, status);
      return true;
    }
    return false;
  }

  private void updateStatus(NavigationController guidance) {
    RouteStep currentStep = guidance.getCurrentStep();
    RouteStep previousStep = null;
    if (currentStep != null) {
      previousStep = currentStep.getPrevious(); 
    }
    
    // A type 16 step shows only the status line and hides the instruction.
    if (currentStep != null && currentStep.getType() == 16) {
      hideInstruction();
      if (setStatusText(currentStep.getSide())) {
        showStatus();
      } else {
        hideStatus();
      }
    } else {
      hideStatus();
      // The instruction appears when the remaining distance is at most 4900 and the previous step
      // is not both heading above 30 and faster than 200. For example, heading 45 at speed 250
      // hides it, while heading 45 at speed 150 shows it.
      if (previousStep != null 
          && !(previousStep.getHeading() > 30 &&
              previousStep.getSpeed() > 200.0f) && guidance.getRemainingDistance() <= 4900) {
        setStepImage(previousStep);
        showInstruction();
      } else {
        hideInstruction();
      }
    }
  }
  
  /**
   * Shows the previous turn indicator.
   */
  private void showInstruction() {
    if (!instructionVisible) {
      ViewVisibilityUtil.showViewAnimated(instructionText, R.anim.fade_in_view);
      instructionVisible = true;
    }
  }
  
  /**
   * Hides the previous turn indicator.
   */
  private void hideInstruction() {
    if (instructionVisible) {
      ViewVisibilityUtil.hideView(instructionText, R.anim.fade_out_view);
      instructionVisible = false;
    }
  }

  
  /**
   * Shows the status line.
   */
  private void showStatus() {
    if (!statusVisible) {
      ViewVisibilityUtil.showViewAnimated(statusText, R.anim.fade_in_view);
      statusVisible = true;
    }
  }
  
  /**
   * Hides the status line.
   */
  private void hideStatus() {
    if (statusVisible) {
      ViewVisibilityUtil.hideView(statusText, R.anim.fade_out_view);
      statusVisible = false;
    }
  }
  
  /**
   * Replaces the {@code %1$s} placeholder of the cancel button text with the close drawable.
   */
  private void setupCloseText() {
    // The second placeholder is replaced with text first, which leaves %1$s in place as the span
    // target.
    String text = getContext().getString(R.string.traffic_problem_text).replace(
        "%2$s", getContext().getString(R.string.cancel_navigation_close_x));
    String template = "%1$s";
    int start = text.indexOf(template);
    SpannableString buttonText = new SpannableString(text);
    IconSpan iconSpan = new IconSpan(getResources().getDrawable(
        android.R.drawable.ic_menu_close_clear_cancel), 1.3f);
    buttonText.setSpan(iconSpan, start, start + template.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    thirdButton.setText(buttonText);
  }

  /**
   * Returns the first view that indicates the step display is cycling.
   */
  public View getStepIndicator() {
    return stepDescription.getFirstIndicator();
  }

  /**
   * Sets the text views to use for the instruction and status texts, respectively.
   */
  public void setTextViews(TextView instructionTextView, TextView statusTextView) {
    instructionText = instructionTextView;
    instructionText.setDrawingCacheEnabled(true);
    statusText = statusTextView;
    statusText.setDrawingCacheEnabled(true);
  }

  public void showRouteOverview(NavigationController guidance) {
    setClickable(false);

    // The current trip is passed both as the selection and as the only route.
    routeSelector.setRoutes(guidance.getTrip(), new Trip[] {
      guidance.getTrip()
    });

    // When there is no current step, the selection starts at index 0.
    int initialStepIndex = guidance.getCurrentStep() == null ? 0
        : guidance.getCurrentStep().getIndex();
    // Remaining distance and time are used only when both are non-negative; otherwise the trip's
    // direction and initial index are passed instead.
    if (guidance.getRemainingDistance() >= 0 && guidance.getRemainingTime() >= 0) {
      routeSelector.updateSelection(initialStepIndex, guidance.getRemainingDistance(),
          guidance.getRemainingTime());
    } else {
      routeSelector.updateSelection(initialStepIndex, guidance.getTrip().getDirection(), guidance
          .getTrip().getInitialIndex());
    }

    showView("__route_overview");
  }

  public void showStep(NavigationController guidance, RouteStep step, boolean compact,
      boolean showStatus) {
    StepDescriptionView stepDescription = this.stepDescription;
    stepDescription.setStep(step);

    setClickable(true);

    // Guidance state shapes the view only when the shown step is the current one. A preview of any
    // other step is always drawn with style 2, not compact, and without the distance, status or
    // instruction lines.
    if (guidance.getCurrentStep() == step) {
      // Off route, style 1 is used, and the distance line shows the guidance's remaining distance
      // and route index.
      if (guidance.isOffRoute()) {
        stepDescription.setBackgroundStyle(1);
        stepDescription.setShowPlainText(true);
        stepDescription.setRemainingDistance((float) guidance.getRemainingDistance());
        stepDescription.setRouteIndex(guidance.getTrip().getRouteIndex());
      } else {
        stepDescription.setBackgroundStyle(2);
        stepDescription.setShowPlainText(false);
      }
      stepDescription.setCompactMode(compact);
      // Status and instruction are updated only when requested and outside compact mode; otherwise
      // both are hidden.
      if (showStatus && !compact) {
        updateStatus(guidance);
      } else {
        hideInstruction();
        hideStatus();
      }
    } else {
      stepDescription.setBackgroundStyle(2);
      stepDescription.setShowPlainText(false);
      stepDescription.setCompactMode(false);
      hideInstruction();
      hideStatus();
    }

    showView("__step_description");
  }

  public void showText(String text, boolean disableNavigation) {
    // Any text that is not one of the marker strings ends up in the plain text view.
    setClickable(disableNavigation);
    showView(text);
  }

  public void showRouteOverview(Trip selectedRoute, Trip[] routes) {
    setClickable(false);
    routeSelector.setRoutes(selectedRoute, routes);
    showView("__route_overview");
  }

  public void showDestinationButtons(boolean websearchAvailable) {
    setClickable(false);
    showView("__destination_buttons");

    // Only the first button follows web search availability; the other buttons keep their current
    // state.
    firstButton.setEnabled(websearchAvailable);
  }

  public boolean isStepShown() {
    // Returns false while the compact layout is active, because that layout hides the label
    // container even though the step description is current.
    return (currentView == stepDescription) && stepDescription.isLabelVisible();
  }

  public void setIndicatorVisibility(boolean indicator1, boolean indicator2, boolean animate) {
    stepDescription.setIndicatorVisibility(indicator1, indicator2, animate);
  }

  /**
   * Returns the second view that indicates the step display is cycling.
   */
  public View getSecondIndicator() {
    return stepDescription.getSecondIndicator();
  }

  public RouteSelectorView getRouteSelector() {
    return routeSelector;
  }

  public Button getFirstButton() {
    return firstButton;
  }

  public Button getSecondButton() {
    return secondButton;
  }

  public Button getThirdButton() {
    return thirdButton;
  }
}
