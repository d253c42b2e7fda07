package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import alerts.Alert;
import alerts.AlertProvider;
import alerts.SpokenText;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import navigation2.GuidanceStep;
import navigation2.RouteStep;

import java.util.HashMap;

/**
 * Class for managing audio volume settings.  If the volume is 0, the
 * handheld is muted.
 */
@SuppressWarnings({ "PMD.ExcessiveClassLength", "PMD.GodClass" })
public class VolumeController {
  /**
   * Route offsets at which steps were cached, by step.
   */
  private final HashMap stepVolumes = new HashMap();

  /**
   * The stream used to create new prompts.
   */
  private AlertProvider currentStream;


  /**
   * The volume level for voice prompts.
   */
  private int volume;

  /**
   * True when the handheld is muted.
   */
  private boolean muted;

  private final Context context;

  private final AlertProvider defaultStream;

  private final AlertProvider quietStream;

  private final AlertProvider loudStream;

  private final DistanceBuckets speechHelper;

  /**
   * Constructs a new controller.
   * 
   * @param context The context.
   */
  public VolumeController(final Context context,
      final AlertProvider defaultStream, final AlertProvider quietStream,
      final AlertProvider loudStream) {
    this.context = context;
    this.defaultStream = defaultStream;
    this.quietStream = quietStream;
    this.loudStream = loudStream;

    this.speechHelper = new DistanceBuckets(context);

    // Starts on the default stream; 0 is neither the quiet nor the loud code in selectStream.
    selectStream(0);

    // Load the volume and mute state from the preferences.
    loadPreferences();
    
    final AudioManager audioManager =
        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    
    // Raises the system stream to its maximum with no UI flags. This changes the volume for the
    // whole device, not only this app.
    audioManager.setStreamVolume(
        AudioManager.STREAM_SYSTEM,
        audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),
        0);
  }

  @SuppressWarnings("PMD.NcssMethodCount")
  private int mapEventType(final GuidanceStep step) {
    final int type;
    // Step types 0 to 3 map to themselves and any other type maps to 5. This never yields 4, which
    // only the start and stop announcements use.
    switch (step.getType()) {
      case 0:
        type = 0;
        break;
      case 1:
        type = 1;
        break;
      case 2:
        type = 2;
        break;
      case 3:
        type = 3;
        break;
      default:
        type = 5;
        break;
    }
    return type;
  }

  /**
   * Accessor for {@link #playPrompt(Alert)}.
   */
  static void access$700(VolumeController controller, Alert alert) {
    // Plays the alert at once, without going through queuePrompt.
    controller.playPrompt(alert);
  }

  /**
   * Sends the latest guidance instruction out as a GUIDANCE_EVENT.
   * 
   * @param step the step to broadcast.
   */
  private void broadcastGuidance(final GuidanceStep step) {
    // A step without text is broadcast with no instructions string.
    final Intent i = new Intent("com.google.maps.navigation.GUIDANCE_EVENT");
    final CharSequence stepText = step.getText();
    i.putExtra("instructions", stepText == null ? null : stepText.toString());
    context.sendBroadcast(i);
  }

  /**
   * Plays the given prompt, or keeps it as the pending prompt while another
   * one is playing.
   * 
   * @param prompt The prompt to queue.
   */
  private synchronized void queuePrompt(final Alert prompt) {
    // Only one prompt is kept pending, and a newer one replaces it. While a prompt plays, a new
    // prompt for the same segment is dropped unless either tag is null or the new step has type 2.
    // Segments are compared by reference.
    if (currentPrompt == null) {
      playPrompt(prompt);
    } else {
      //Show secondary notification if it is for a different segment.
      if (prompt.getTag() == null
          || currentPrompt.getTag() == null
          || prompt.getTag().getType() == 2
          || prompt.getTag().getSegment() != currentPrompt.getTag()
          .getSegment()) {
        pendingPrompt = prompt;
      }
    }
  }

  /**
   * Plays the given prompt.
   * 
   * @param prompt The prompt.
   */
  synchronized void playPrompt(final Alert prompt) {
    // The finished listener and currentPrompt are set before start, so completion is reported and
    // applyVolume reaches this prompt. Muting means playing at volume 0.
    prompt.setOnFinishedListener(new PromptFinishedListener(VolumeController.this));
    currentPrompt = prompt;
    prompt.setVolume(muted ? 0 : volume);
    prompt.start();
  }

  /**
   * Sets the audio volume of the current prompt, if any.
   */
  private synchronized void applyVolume() {
    if (currentPrompt != null) {
      if (muted) {
        currentPrompt.setVolume(0);
      } else {
        currentPrompt.setVolume(volume);
      }
    }
  }

  /**
   * Loads the volume and mute state from the preferences.
   */
  private void loadPreferences() {
    SharedPreferences prefs =
      context.getSharedPreferences("DriveAbout",
          Context.MODE_PRIVATE);
    // A stored volume above getMaxVolume() is capped. When no volume is stored, it starts at the
    // maximum.
    volume = Math.min(prefs.getInt("Volume",
        getMaxVolume()), getMaxVolume());
    muted = prefs.getBoolean("Mute", false);
  }

  /**
   * Saves the volume and mute state to the preferences.
   */
  private void savePreferences() {
    SharedPreferences prefs =
      context.getSharedPreferences("DriveAbout",
          Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("Mute", muted);
    editor.putInt("Volume", volume);
    // commit writes synchronously on the calling thread.
    editor.commit();
  }

  /**
   * Builds spoken text from the given step. For a next-road step without
   * text, the text is built from the previous segment's speed instead.
   * 
   * @param step The guidance step.
   * @param topSpeed passed on to the distance buckets.
   * @param primary True for the prefixed form of caution bubble texts.
   * @return The spoken text, or null if the given step does not have any usable
   * text.
   */

  SpokenText buildText(final GuidanceStep step, int topSpeed,
      final boolean primary) {
    SpokenText text = null;
    // A type 2 step without text speaks a speed bucket for the previous segment's speed, truncated
    // to an int. With no previous segment the result stays null.
    if (step.getType() == 2 && !step.hasText()) {
      final RouteStep segment = step.getSegment().getPrevious();
      if (segment != null) {
        int speed = (int) segment.getSpeed();
        text = speechHelper.getImperialBucket(speed, topSpeed);
      }
    } else if ((step.getSegment().getType() == 16)
        && !step.hasText()) {
      // A segment of type 16 without text uses a fixed caution phrase chosen by side: 1 for near,
      // 2 for far, anything else generic. The primary flag selects the prefixed form.
      int stringRes;
      if (primary) {
        switch (step.getSegment().getSide()) {
          case 1:
            stringRes = R.string.nav_pro_prefix_caution_bubble_near;
            break;
          case 2:
            stringRes = R.string.nav_pro_prefix_caution_bubble_far;
            break;
          default:
            stringRes = R.string.nav_pro_prefix_caution_bubble;
            break;
        }
      } else {
        switch (step.getSegment().getSide()) {
          case 1:
            stringRes = R.string.nav_pro_caution_bubble_near;
            break;
          case 2:
            stringRes = R.string.nav_pro_caution_bubble_far;
            break;
          default:
            stringRes = R.string.nav_pro_caution_bubble;
            break;
        }
      }
      text = new SpokenText(context.getString(stringRes));
    } else {
      CharSequence chars = step.getText();
      // Empty text counts as no text, so no silent alert is created.
      if (chars != null && chars.length() > 0) {
        text = new SpokenText(chars);
      }
    }
    return text;
  }

  /**
   * Mutes any future prompts.
   */
  public void mute() {
    // Only a real change of state is applied and saved.
    if (!muted) {
      muted = true;
      applyVolume();
      savePreferences();
    }
  }

  public void selectStream(int streamType) {
    // 1 selects the quiet stream, 2 the loud one, and any other value the default. Only prompts
    // created afterwards are affected.
    switch (streamType) {
      case 1:
        currentStream = quietStream;
        break;
      case 2:
        currentStream = loudStream;
        break;
      default:
        currentStream = defaultStream;
        break;
    }
  }

  /**
   * Called with the current step, and the related instruction that should be
   * spoken.
   * 
   * @param step The next step from the navigation controller.
   * @param curIndex the current offset along the route, in meters.
   * @param topSpeed passed on when building the text.
   */

  public void onStepUpdate(final GuidanceStep step, int curIndex, int topSpeed) {
    // The broadcast goes out even when muted; muting only suppresses speech.
    broadcastGuidance(step);
    if (!muted) {
      // Use the offset at which the step was cached if the new one is close
      // to it.
      Integer lastCurIndex = (Integer) stepVolumes.get(step);
      // A step cached while muted has no entry here, so its offset is used as given.
      if (lastCurIndex != null) {
        // The window is a proportion of the cached offset. With a cached offset of 1000, thresh1
        // is 200 and thresh2 is 400, so offsets from 800 to 1400 snap to 1000. A cached offset of
        // 0 matches only 0.
        float thresh1 = lastCurIndex * 0.2f;
        float thresh2 = lastCurIndex * 0.4f;
        int diff = curIndex - lastCurIndex;
        if (diff >= -thresh1 && diff <= thresh2) {
          curIndex = lastCurIndex;
        }
      }

      Alert alert = createPrompt(step, curIndex, topSpeed);
      if (alert != null) {
        queuePrompt(alert);
      }
    }
  }

  /**
   * Unmutes any future prompts. The volume is set to the max volume if 
   * the previous volume was 0.
   */
  public void unmute() {
    if (muted) {
      muted = false;
      // Unmuting at volume 0 would still be silent, so the volume goes to the maximum.
      if (volume == 0) {
        volume = getMaxVolume();
      }
      applyVolume();
      savePreferences();
    }
  }

  /**
   * Adjusts the volume up or down.
   * 
   * @param incr The amount to increase the volume by; negative to reduce the
   * volume.
   */
  public void adjustVolume(final int incr) {
    // Only an increase unmutes, and reaching 0 always mutes. With volume 6 and incr 3 the result
    // is capped at 7. With volume 1 and incr -2 the result is 0, which mutes.
    int prevVolume = volume;
    boolean prevMuted = muted;
    // If asked to increase the volume unmute.
    if (incr > 0) {
      muted = false;
    }
    // Limit the volume to be within the bounds.
    volume = Math.max(0, Math.min(getMaxVolume(), volume + incr));
    if (volume == 0) {
      muted = true;
    }
    // Only write changes if either doesn't match
    if (volume != prevVolume || muted != prevMuted) {
      applyVolume();
      savePreferences();
    }
  }

  /**
   * Called with a step to look into and save for later reference.
   * 
   * @param step The step to look into and then save for reference.
   * @param curIndex the current offset along the route, in meters.
   * @param topSpeed passed on when building the text.
   */
  public void cacheStep(final GuidanceStep step, int curIndex, int topSpeed) {
    // Records the offset that onStepUpdate snaps to. The alert built here is not kept. While
    // muted, nothing is recorded.
    if (!muted) {
      // Track the step, and build its prompt.
      stepVolumes.put(step, curIndex);
      createPrompt(step, curIndex, topSpeed);
    }
  }

  /**
   * Finds the spoken text for a given step, and returns a ready Alert to
   * speak it.
   * 
   * @param step The step to prepare.
   * @param curIndex the current offset along the route, in meters.
   * @param topSpeed passed on when building the text.
   * @return the alert, or null if there is nothing to speak.
   */
  Alert createPrompt(final GuidanceStep step, int curIndex, int topSpeed) {
    final RouteStep segment = step.getSegment();
    final SpokenText text;
    // For type 1, an active step whose parent has text is spoken as one combined prompt built from
    // a format string. Otherwise the step's own text is used, which may be null.
    if (step.getType() == 1) {
      SpokenText buildText = buildText(step, topSpeed, false);
      if (buildText != null && step.isActive()) {
        GuidanceStep parent = step.getParent();
        if (parent != null) {
          SpokenText buildTextNext = buildText(step.getParent(), topSpeed, true);
          if (buildTextNext != null) {
            String prompt =
                context.getString(2131296362,
                    buildText.getText(), buildTextNext.getText());
            text = new SpokenText(prompt);
          } else {
            text = buildText;
          }
        } else {
          text = buildText;
        }
      } else {
        text = buildText;
      }
    } else if (step.getType() == 0 && curIndex >= 0) {
      // Type 0 needs a non-negative offset, which picks a metric distance bucket that is placed
      // before the step text. Without usable step text nothing is spoken.
      String metricInstruction =
          speechHelper.getMetricBucket(curIndex, topSpeed).getText();

      SpokenText buildText = buildText(step, topSpeed, true);

      if (buildText == null) {
        text = null;
      } else {
        String instructionText = context.getString(
            2131296363,
            metricInstruction,
            buildText.getText());
        text = new SpokenText(instructionText);
      }
    } else if (step.getType() == 2) {
      text = buildText(step, topSpeed, false);
    } else {
      text = null;
    }
    Alert alert;
    if (text == null) {
      alert = null;
    } else {
      // The step is stored as the tag so queuePrompt can compare segments.
      alert = currentStream.create(text, mapEventType(step));
      if (alert != null) {
        alert.setTag(step);
      }
    }
    return alert;
  }

  /**
   * @return True if muted, false otherwise.
   */
  public boolean isMuted() {
    return muted;
  }

  /**
   * @return The volume level.
   */
  public int getVolume() {
    return volume;
  }

  /**
   * @return The max volume level.
   */
  public int getMaxVolume() {
    // Volumes range from 0 to 7 inclusive.
    return 7;
  }

  /**
   * Clears the cached steps and stops the default and quiet streams.
   */
  public void reset() {
    // Clearing the cached offsets stops onStepUpdate from snapping to them.
    stepVolumes.clear();
    defaultStream.stop();
    quietStream.stop();
  }

  // begin: spoken messages
  public void announceStart() {
    // Event type 4 is used only for the start and stop announcements. Nothing is announced while
    // muted.
    if (!muted) {
      String text = context.getString(R.string.nav_pro_navigation_started);
      Alert alert = currentStream.create(new SpokenText(text), 4);
      if (alert != null) {
        queuePrompt(alert);
      }
    }
  }

  public void announceStop() {
    if (!muted) {
      String text = context.getString(R.string.nav_pro_navigation_ended);
      Alert alert = currentStream.create(new SpokenText(text),
          4);
      if (alert != null) {
        queuePrompt(alert);
      }
    }
  }

  /**
   * The second alert, if any.
   */
  Alert pendingPrompt;

  /**
   * The currently playing voice prompt.
   */
  Alert currentPrompt;
}
