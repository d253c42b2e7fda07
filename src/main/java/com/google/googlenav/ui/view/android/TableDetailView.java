/*
 * Fills a table in a choice dialog with one row per model element. Each row stacks the element's
 * text runs as cells next to an optional left-edge bitmap. An element with gap 6 and a left edge
 * gets no row; its bitmap goes to a separate image view outside the table. The dialog uses its own
 * layout and centers the content container after the base class has populated it.
 */
package com.google.googlenav.ui.view.android;

import app.dialog.DialogModel;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.StyledTextBuilder;

import graphics.BitmapImage;
import app.ui4.ComponentSpec;
import app.ui4.TextSpan;
import app.ui4.UiHelper;

/**
 * Create an Android TableLayout with an ordered list of row views.
 * In general each row of the TableLayout correspond to an element of the
 * DialogModel model.
 */
public class TableDetailView extends ChoiceDialog implements
    View.OnClickListener, AdapterView.OnItemClickListener {

  @Override
  protected void showList(DialogModel model) {
    TableLayout table = (TableLayout) findViewById(2131558677);
    int size = model.size();
    for (int i=0;i<size;i++) {
      ComponentSpec cs = model.getItem(i);
      // Each such element replaces the shared image view's drawable, so a later gap-6 element
      // overwrites an earlier one. Gap 6 without a left edge falls through to a normal row.
      if ((cs.gap == 6) && (cs.leftEdge != null)) {
        ImageView lomo = (ImageView)findViewById(2131558676);
        BitmapImage holder = (BitmapImage)cs.leftEdge.bitmap;
        BitmapDrawable drawable = new BitmapDrawable(holder.getBitmap());
        lomo.setImageDrawable(drawable);
      } else {
        LayoutInflater inflater = getLayoutInflater();
        // A fresh row is inflated for every element, and each showList call appends its rows to
        // the table.
        ViewGroup row = (ViewGroup) inflater.inflate(2130903113, null);
        LinearLayout subRow = (LinearLayout) row.findViewById(2131558404);
        int subRowSize = cs.items.length;
        // Each text run becomes its own TextView filling the width; a spec with three items gives
        // three cells in the row's LinearLayout.
        for(int j=0; j<subRowSize; j++) {
          TextView cell = new TextView(getContext());
          SpannableStringBuilder text = new SpannableStringBuilder();
          StyledTextBuilder.appendRun(cs.items[j], text);
          cell.setText(text);
          cell.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          subRow.addView(cell);
        }
        TextSpan leftEdge = cs.leftEdge;
        // Without a left-edge bitmap the row's image keeps the visibility set in its layout.
        if ((leftEdge != null) && (leftEdge.bitmap != null)) {
          ImageView lomo = (ImageView)row.findViewById(2131558641);
          Bitmap bitmap = ((BitmapImage)leftEdge.bitmap).getBitmap();
          lomo.setImageBitmap(bitmap);
          lomo.setVisibility(View.VISIBLE);
          ViewGroup.MarginLayoutParams mlp =
              (ViewGroup.MarginLayoutParams)lomo.getLayoutParams();
          // The top margin is 6 on large screens and 4 otherwise, set as a raw value in the margin
          // params.
          int marginValue = (UiHelper.getInstance().isLargeScreen()) ? 6 : 4;
          mlp.topMargin = marginValue;
          lomo.setLayoutParams(mlp);
        }
        table.addView(row);
      }
    }
  }

  public TableDetailView(BaseMapsActivity activity, DialogManager callback) {
    super(activity, callback, 2131427337);
  }

  @Override
  protected int getLayoutId() {
    return 2130903125;
  }

  @Override
  protected void populateContent() {
    // Base population runs first. Then the container's width and height are copied into new
    // LinearLayout params, so only the gravity changes to centered.
    super.populateContent();

    LinearLayout layout = (LinearLayout) findViewById(2131558686);
    LinearLayout.LayoutParams tableParams =
      new LinearLayout.LayoutParams(layout.getLayoutParams());
    tableParams.gravity = Gravity.CENTER;
    layout.setLayoutParams(tableParams);
  }

}
