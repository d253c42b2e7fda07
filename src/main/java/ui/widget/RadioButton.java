/*
 * Draws a round selection box with a text label beside it, and uses a shared RadioGroup so that
 * only one member is selected at a time. The constructor registers the button with the group, and
 * the group selects the first member added. select() asks the group to clear the previous member's
 * flag before setting its own flag. The box size follows the label's font height, and layout
 * places the label to the right of the box. A pointer release, or a key with display index 7,
 * selects an enabled button.
 */
package ui.widget;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Font;
import app.text.Canvas2;
import app.ui.WidgetPainter;

/*
 * radio button style - consisting of an x by x box with optional mark and a label
 */
public class RadioButton
extends Container
{
	private final TextLabel label;
	private final RadioGroup group;

	private int fillColor;

	private boolean selected = false;
	private boolean enabled = true;

	private int pressOffset = 4;

	public RadioButton( Font font, String text, RadioGroup g )
	{
		label = new TextLabel( font, text );
		// The label exists before the group can call select() and trigger a repaint.
		addChild( label );

		fillColor = 0xFF000000;

		// Assigned before addMember, because the first member added is selected at once and
		// select() calls back through group.
		group = g;
		g.addMember( this );
	}

	private static void drawButton
	(
		Canvas2 g,
		int x,
		int y,
		int size,
		boolean selected,
		boolean isEnabled,
		boolean isFocused
	)
	{
		g.setColor( 0xFFFFFFFF );
		g.fillRoundRect( x, y, size, size, size, size );

		g.setColor( 0xFFB3B3B3 );
		// Three arcs, each shifted by one pixel, thicken the gray outline over a 180 degree span
		// that starts at 45 degrees.
		g.drawArc( x, y, size, size, 45, 2* 90 );
		g.drawArc( x-1, y, size+2, size, 45, 2* 90 );
		g.drawArc( x, y-1, size, size+2, 45, 2* 90 );

		if( isFocused ) WidgetPainter.drawDoubleBorder( g, x, y, size, size, 1, 0xFF5691F0, 0xFF81ACF0, 0xFFD5E4FD );

		if( selected )
		{
			g.setColor( isEnabled ? 0xFF000000 : 0xFFC8C8C8 );
			// For size 12 these are 5 and 4, so the dot is 5 by 5 and inset 4 pixels from the box
			// corner.
			final int markOffset = size/ 2- 1;
			final int markSize = size/ 4+ 1;

			g.fillRoundRect( x + markSize, y + markSize, markOffset, markOffset, markOffset, markOffset );
		}
	}

	protected void onPaint( Canvas2 g, int absX, int absY )
	{
		drawButton
		(
			g,
			absX + 4,
			absY + pressOffset,
			getMarkSize(),
			selected,
			enabled,
			hasFocus()
		);

		// The focused label is drawn in the focus blue and otherwise in fillColor. The color is
		// set before the inherited painting runs.
		label.setColor( hasFocus() ? 0xFF5691F0 : fillColor );

		super.onPaint( g, absX, absY );
	}

	/**
	 * The box side is the label font height minus 4, so 16 gives 12. Layout and preferred sizes
	 * all derive from this value.
	 */
	protected final int getMarkSize()
	{
		return label.getFont().getHeight() - 4;
	}

	protected void onResized( int oldX, int oldY, int oldW, int oldH )
	{
		layoutLabel();
	}
	
	private void layoutLabel()
	{
		final int w = getWidth();
		final int markSize = getMarkSize();

		final int x = markSize + 4 + 4;
		// Centers the label on the box. With font height 16 and mark 12, y = 4 + 6 - 8 = 2, and
		// the height becomes max(20, 2 + 16) = 20.
		final int y = 4 + markSize / 2- label.getFont().getHeight() / 2;

		label.setBounds( x, y, w - 4 - x, label.getHeight() );
		setHeight( Math.max( 4 + markSize + 4, label.getOriginY() + label.getHeight() ) );
	}

	public int getPreferredWidth()
	{
		final int lw = label.getPreferredWidth();
		// MAX_VALUE passes through unchanged, meaning unbounded, and does not overflow. A label
		// width of 50 with mark 12 gives 50 + 20 + 4 = 74.
		return ( lw == Integer.MAX_VALUE ) ? Integer.MAX_VALUE : lw + ( 4 + getMarkSize() + 4 ) + 4;
	}

	public int getPreferredHeight()
	{
		final int lh = label.getPreferredHeight();
		return ( lh == Integer.MAX_VALUE ) ? Integer.MAX_VALUE : Math.max( getMarkSize(), lh ) + 8;
	}

	public boolean isInteractive()
	{
		return enabled;
	}


	public int handleKey( KeyPress k )
	{
		int retval;

		// Returns 0 when the key is handled. Other keys go to the inherited handler, and -1 means
		// unhandled in the Widget default.
		if( enabled && k.getDisplayIndex() == 7 )
		{
			select();
			retval = 0;
		}
		else
		{
			retval = super.handleKey( k );
		}

		return retval;
	}

	protected int handlePointerAt( MotionSample ev, int parentOriginX, int parentOriginY )
	{
		int retval;

		// Only the release selects. Every other sample returns -1, so the event is not consumed.
		if( enabled && ev.isActionUp() )
		{
			select();
			retval = 0;
		}
		else
		{
			retval = -1;
		}

		return retval;
	}


	public void select()
	{
		if( !selected )
		{
			// select() clears the previously selected member before this flag is set. The repaint
			// happens even if the button was already selected.
			group.select( this );
			selected = true;
		}

		repaint();
	}

	public void deselect()
	{
		// The group calls this when another member takes the selection. It only clears the flag.
		selected = false;
	}

	public void onLayout( int w, int h )
	{
		final int markSize = getMarkSize();
		final int x = 4 + markSize + 4;

		final int labelW = Math.max( 0, w - 4 - x );
		final int labelH = Math.max( 0, h - 8 );

		label.setPosition( x, 4 );
		label.onLayout( labelW, labelH );

		// The height is max(labelH, markSize) plus 4 pixels above and 4 below. The width ends 4
		// pixels past the label's right edge.
		h = Math.max( labelH, markSize ) + 8;
		setSize( label.getRight() + 4, h );
	}

	public void setPressOffset( int i )
	{
		pressOffset = i;
	}
}
