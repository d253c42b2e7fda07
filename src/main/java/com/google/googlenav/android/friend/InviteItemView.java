/*
 * Row view for invite lists: bind fills a title, subtitle and icon, and the Checkable methods all
 * pass through to a child check box, so a multiple-choice list can show each row's state. The
 * child views are looked up in onFinishInflate. The view must therefore be inflated from a layout
 * holding those ids before bind or any check call.
 */
package com.google.googlenav.android.friend;

import com.google.android.apps.maps.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InviteItemView extends RelativeLayout implements Checkable {
  private ImageView iconView;
  private TextView subtitleView;
  private TextView titleView;
  private Checkable checkBox;

  public InviteItemView(final Context context) {
    super(context);
  }

  public InviteItemView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public void bind(final String title, final String subtitle, final Drawable icon) {
    // Example: an empty title with subtitle "a@x" shows "a@x" as the title and hides the subtitle;
    // a title with an empty subtitle also hides the subtitle line.
    if (TextUtils.isEmpty(title)) {
      titleView.setText(subtitle);
      subtitleView.setText(null);
      subtitleView.setVisibility(View.GONE);
    } else {
      titleView.setText(title);
      subtitleView.setText(subtitle);
      subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    iconView.setImageDrawable(icon);
  }

  @Override
  public boolean isChecked() {
    return checkBox.isChecked();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    titleView = (TextView) findViewById(android.R.id.text1);
    subtitleView = (TextView) findViewById(android.R.id.text2);
    checkBox = (Checkable) findViewById(R.id.checkBox);
    iconView = (ImageView) findViewById(R.id.icon);
  }

  @Override
  public void setChecked(final boolean checkedValue) {
    checkBox.setChecked(checkedValue);
  }

  @Override
  public void toggle() {
    checkBox.toggle();
  }
}
