/*
 * Black splash screen built in code. It holds a centered horizontal row of white text, an arrow
 * image and bold gradient-shaded text, with a small beta label below the row, aligned to its right
 * edge. The listener passed to setListener runs once, on the first onDraw, which tells the caller
 * the splash has actually been drawn.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Splash view shown while loading; notifies a listener on the first draw. */
public class LoadingView extends RelativeLayout {

    private Action listener;
    /**
     * Cleared on the first draw, so the listener runs at most once. A listener set after that
     * first draw never runs.
     */
    private boolean pendingDraw = true;

    public LoadingView(Context context) {
        super(context);
        // A non-null background also turns off the ViewGroup's default skipping of onDraw. The
        // first-draw listener depends on that.
        setBackgroundColor(Color.BLACK);
        buildLayout(context);
    }


    private void buildLayout(Context context) {
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);


        Resources res = getContext().getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        // Add the unfilled letters.
        TextView text1 = new TextView(context);
        text1.setText(context.getString(R.string.google));
        // getDimension returns pixels already scaled for the screen, so the unit is PX to avoid
        // scaling a second time.
        text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimension(R.dimen.driveabout_google_guiding_text_size));
        text1.setTextColor(Color.WHITE);
        // Dropping font padding lets the text and the arrow image sit tightly in the row.
        text1.setIncludeFontPadding(false);
        inner.addView(text1, params);
        
        // Add img.
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.ic_gmm_arrow);
        inner.addView(img, params);

        // Add the gradient letters.
        TextView text2 = new TextView(context);
        text2.setText(context.getString(R.string.guiding));
        text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimension(R.dimen.driveabout_google_guiding_text_size));
        // The gradient endpoints are in pixels from resources. CLAMP extends the end colors past
        // the line, so glyphs outside it take a solid color.
        Shader shader = new LinearGradient(
                res.getDimension(R.dimen.driveabout_text_gradient_x1),
                res.getDimension(R.dimen.driveabout_text_gradient_y1),
                res.getDimension(R.dimen.driveabout_text_gradient_x2),
                res.getDimension(R.dimen.driveabout_text_gradient_y2),
                res.getColor(R.color.driveabout_text_gradient_start),
                res.getColor(R.color.driveabout_text_gradient_end),
                Shader.TileMode.CLAMP);
        // A shader on the paint replaces the solid text color, which is why text2 gets no
        // setTextColor.
        text2.getPaint().setShader(shader);
        text2.getPaint().setFakeBoldText(true);
        text2.setIncludeFontPadding(false);
        inner.addView(text2, params);


        // Center in the parent view.
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // The id lets the beta label's RelativeLayout rules refer to this row. It must match the
        // BELOW and ALIGN_RIGHT rules below.
        inner.setId(100);
        addView(inner, layoutParams);

        // Create the beta indicator.
        TextView indicator = new TextView(context);
        indicator.setText(R.string.beta);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimension(R.dimen.driveabout_google_guiding_beta_text_size));
        indicator.setTextColor(res.getColor(R.color.driveabout_google_guiding_beta_text_size));
        indicator.setIncludeFontPadding(false);
        LayoutParams beta2LayoutParams =
            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        beta2LayoutParams.addRule(BELOW, 100);
        beta2LayoutParams.addRule(ALIGN_RIGHT, 100);
        addView(indicator, beta2LayoutParams);
    }

    /**
     * Must be set before the first draw to be called at all.
     */
    public void setListener(Action listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pendingDraw) {
            pendingDraw = false;
            if (listener != null) {
                listener.run();
            }
        }
    }
}
