/*
 * LinearLayout whose Checkable calls all go to its child with id text1. A list can then check a
 * composite row through that inner widget.
 */
package com.google.android.maps.driveabout.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**An implementation of a {@link Checkable} {@link LinearLayout}.*/
public class LinearCheckedView extends LinearLayout implements Checkable {
    public LinearCheckedView(Context context) {
        super(context);
    }

    public LinearCheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        // The child text1 must exist and implement Checkable. Otherwise this throws
        // NullPointerException or ClassCastException, and so do the two methods below.
        return ((Checkable) findViewById(android.R.id.text1)).isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        ((Checkable) findViewById(android.R.id.text1)).setChecked(checked);
    }

    @Override
    public void toggle() {
        ((Checkable) findViewById(android.R.id.text1)).toggle();
    }
}
