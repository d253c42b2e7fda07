/*
 * Shows the image for a RouteStep in a crossfading ImageSwitcher, with a progress bar and a
 * message overlay for the no-image and error cases. setNavigationItem is the entry point: it
 * inflates the layout lazily, resets the request when the step changes and calls updateImage.
 * updateImage asks ImageStore for an image sized to the view, then shows the bitmap, a spinner or
 * a message. ImageStore reports progress through onTileUpdate, which posts a refresh to the UI
 * thread, and onSizeChanged drops the request and fetches again at the new size. A null
 * imageRequest means the next updateImage starts a new fetch.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import navigation2.RouteStep;
import tilecache.TileListener;
import tilecache.TileResult;
import tilecache.ImageStore;
import app.maps.util.MapsUtils;

/**
 * View that shows the image of a route step, requested at the size of the
 * view, together with a progress bar and status messages.
 */
public class NavigationImageView extends RelativeLayout implements TileListener {

  // Set once the layout has been inflated.
  private boolean inflated = false;
  private ImageSwitcher imageSwitcher;
  private TextView messageText;
  private ProgressBar progressBar;

  private View backgroundView;
  private ViewGroup loadingContainer;

  /**
   * The size the current request was made for; onSizeChanged compares against it.
   */
  private int requestedWidth;
  private int requestedHeight;
  /**
   * Allows one deferred retry when updateImage runs before layout has given the view a size; it is
   * set for each new step.
   */
  private boolean relayoutPending;

  /**
   * The fetch for the current step; requestImage refuses to start another while this is set.
   */
  private TileResult imageRequest;
  /**
   * The step last handled by updateImage, compared by reference in setNavigationItem.
   */
  RouteStep navigationItem;

  public NavigationImageView(Context context) {
    super(context);
  }

  public NavigationImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The switcher creates its two child image views through this factory.
   */
  private class ImageViewFactory implements ViewSwitcher.ViewFactory {
    public View makeView() {
      ImageView imageView = new ImageView(getContext());
      imageView.setBackgroundColor(Color.TRANSPARENT);
      imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
          LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT));

      return imageView;
    }
  }

  /**
   * Reads navigationItem when it runs, so it redraws whatever step is current at that moment.
   */
  private class RefreshImageRunnable implements Runnable {
    @Override
    public void run() {
      updateImage(navigationItem);
    }
  }

  /**
   * Keeps the step it was created with, for the relayout retry.
   */
  private class UpdateImageRunnable implements Runnable {
    private RouteStep stepToRequest;

    public UpdateImageRunnable(RouteStep step) {
      stepToRequest = step;
    }

    @Override
    public void run() {
      updateImage(stepToRequest);
    }
  }

  private void clearImage() {
    imageSwitcher.setImageDrawable(null);
  }
  
  /**
   * Shows the message text with the spinner hidden over a translucent background.
   */
  private void showMessage(int stringId) {
    loadingContainer.setVisibility(View.VISIBLE);
    messageText.setText(stringId);
    progressBar.setVisibility(View.INVISIBLE);
    backgroundView.setBackgroundColor(0x40000000);
  }

  private void inflateLayout(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.turn_image_container, this, true);

    backgroundView = findViewById(R.id.turn_image_container_view);
    // This is set using a factory so the switcher can keep two images in
    // memory.
    imageSwitcher = (ImageSwitcher) findViewById(R.id.turn_image_switcher);
    imageSwitcher.setFactory(new ImageViewFactory());
    
    // Slowly crossfade the images
    Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
        android.R.anim.fade_in);
    // Both fades last 1000 ms.
    fadeIn.setDuration(1000);
    imageSwitcher.setInAnimation(fadeIn);
    
    Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
        android.R.anim.fade_out);
    fadeOut.setDuration(1000);
    imageSwitcher.setOutAnimation(fadeOut);

    messageText = (TextView) findViewById(R.id.turn_image_message);
    progressBar = (ProgressBar) findViewById(R.id.turn_image_progress_bar);
    progressBar.setIndeterminate(true);
    loadingContainer = (ViewGroup) findViewById(R.id.turn_image_loading_container);
    // The inflated flag keeps inflateLayout from running twice, whether setNavigationItem or
    // setVisibility(VISIBLE) comes first.
    inflated = true;
  }

  private void setBitmap(Bitmap bm) {
    imageSwitcher.setImageDrawable(new BitmapDrawable(bm));
  }

  private void requestImage(String url, TileListener listener, int width, int height) {
    // Does nothing for a null URL or while a request already exists.
    if (url == null || imageRequest != null) {
      return;
    }

    requestedWidth = width;
    requestedHeight = height;

    // Width and height go into the URL; for example a 320 by 240 view appends "&w=320&h=240".
    imageRequest
        = ImageStore.getInstance().fetch(url + "&w=" + width + "&h=" + height,
        listener, true, true);
  }

  final void updateImage(RouteStep step) {
    if (step == null) {
      return;
    }

    if (step.getName() == null) {
      // no image should be shown
      clearImage();
      showMessage(R.string.guidance_no_image);
    } else {
      if (imageRequest == null) {
        // Before layout the size is zero: the first time, a retry is posted to run after layout;
        // if the size is still zero, an error is shown instead.
        if (getWidth() == 0 || getHeight() == 0) {
          // We need to do a relayout to get the correct view width
          if (relayoutPending) {
            relayoutPending = false;
            post(new UpdateImageRunnable(step));
          } else {
            showMessage(R.string.map_error);
            MapsUtils.logWarning("Unable to request navigation image since relayout failed to get view size");
          }
  
          // This early return leaves navigationItem unchanged.
          return;
        } else {
          requestImage(step.getName(), this, getWidth(), getHeight());
        }
      }
  
      // A status of 0 means the image is still loading.
      if (imageRequest != null && imageRequest.getStatus() != 0) {
        Bitmap bitmap = imageRequest.getBitmap();
        if (bitmap == null) {
          // no bitmap is available
          showMessage(R.string.map_error);
        } else {
          loadingContainer.setVisibility(View.INVISIBLE);
          progressBar.setVisibility(View.INVISIBLE);

          setBitmap(bitmap);
        }
      } else {
        // Still loading: the old image is cleared and only the spinner is visible.
        imageSwitcher.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.INVISIBLE);
      }
    }

    // Reached on both the no-image and image paths.
    navigationItem = step;
  }

  public void setNavigationItem(RouteStep step) {
    if (!inflated) {
      inflateLayout(getContext());
    }

    // The background is black once the image has loaded and translucent
    // otherwise.
    if (imageRequest != null && imageRequest.isAvailable()) {
      backgroundView.setBackgroundColor(Color.BLACK);
    } else {
      backgroundView.setBackgroundColor(0x40000000);
    }

    // A null step clears the image and request only if something was shown, and always hides the
    // spinner and message.
    if (step == null) {
      if (navigationItem != null) {
        clearImage();
        imageRequest = null;
        navigationItem = null;
      }
      loadingContainer.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.INVISIBLE);

    } else if (step != navigationItem) {
      // Clear everything related to the previous image.
      imageRequest = null;
      
      relayoutPending = true;
      updateImage(step);
    }
  }

  @Override
  public void onTileUpdate(TileResult request) {
    // Callbacks from replaced requests are ignored, because imageRequest changes on each new step
    // or size change.
    if (request == imageRequest) {
      post(new RefreshImageRunnable());
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Fetches again only when a request exists and its size differs from the new one.
    if (inflated && imageRequest != null &&
        (requestedWidth != w || requestedHeight != h)) {
      imageSwitcher.reset();
      imageRequest = null;
      backgroundView.setBackgroundColor(Color.BLACK);
      updateImage(navigationItem);
    }
  }

  @Override
  public void setVisibility(int visibility) {
    if (!inflated && visibility == View.VISIBLE) {
      inflateLayout(getContext());
    }

    super.setVisibility(visibility);
  }
}
