/*
 * Lays out parallel arrays of text runs, each with its own font and optional color, as TextLabel
 * children. A run flows on from the end of the previous run unless the previous run ends in a
 * newline. Each run is wrapped to the block width, or kept as one string when wrapping is off.
 * relayoutText rebuilds every child and then sets the block height. It runs when the content, the
 * alignment or the width changes, and while doing so it aligns lines and tracks the rightmost
 * content edge.
 */
package ui.widget;

import app.text.Font;
import html.TextUtil;
import app.ui.WidgetPainter;

/*
 * a text block is a container that is made of textlabels
 */

public class TextBlock
extends Container
{
	private Font fonts[];
	private String texts[];

	private int colors[];
	private boolean wrap = true;

	private int alignment;

	private int contentWidth;

	public TextBlock( int x, int y, int w, Font fonts[], String texts[] )
	{
		this( x, y, w, fonts, texts, null, true );
	}

	public TextBlock( int x, int y, int w, Font fonts[], String texts[], boolean wrap )
	{
		this( x, y, w, fonts, texts, null, wrap );
	}

	public TextBlock( int x, int y, int w, Font fonts[], String texts[], int colors[] )
	{
		this( x, y, w, fonts, texts, colors, true );
	}

	public TextBlock( int x, int y, int w, Font fonts[], String texts[], int colors[], boolean wrap )
	{
		super( x, y, w, 0 );

		setContent( fonts, texts, colors, wrap );
	}

	/**
	 * shifts the children of one line by the alignment and updates the content width
	 */
	private void alignRange( int startIndex, int endIndex )
	{
		// The line's last child decides the shift. With width 200 and a last child at x 120 of
		// width 40, right alignment moves the line by 40 and center alignment by 20. Left
		// alignment leaves the delta at 0.
		final Widget w = getChild( endIndex );
		int xDelta = 0;

		switch( alignment )
		{
		case TextLabel.ALIGNMENT_RIGHT:
			xDelta = getWidth() - w.getOriginX() - w.getWidth();
			break;
		case TextLabel.ALIGNMENT_CENTER:
			xDelta = getWidth() - w.getOriginX() - w.getWidth();
			xDelta /= 2;
			break;
		}
		
		if( xDelta != 0 )
		{
			for( ; startIndex <= endIndex ; ++startIndex )
			{
				final Widget childWidget = getChild( startIndex );
				childWidget.setOriginX( childWidget.getOriginX() + xDelta );
			}
		}

		// This is read after the shift, so contentWidth records the aligned right edge.
		final int rightMost = w.getOriginX() + w.getWidth();
		contentWidth = rightMost > contentWidth ? rightMost : contentWidth;
	}

	protected void onResized( int x, int y, int w, int h )
	{
		// w holds the old width passed on by onBoundsChanged. The setHeight call inside
		// relayoutText re-enters here with an unchanged width and stops.
		if( w != getWidth() )
		{
			relayoutText();
		}
	}

	private void relayoutText()
	{
		final int w = getWidth();
		int y = 0;

		removeAll();
		if( texts == null )
		{
			setHeight( 0 );
			return;
		}	

		int maxHeight = 0;
		int maxBase   = 0;

		for( int j = 0 ; j < fonts.length ; j++ )
		{
			// maxBase is the largest ascent. Each label is moved down by maxBase minus its own
			// ascent, so all baselines line up. For ascents 12 and 9, the smaller font moves down
			// 3.
			maxHeight = Math.max( maxHeight, fonts[ j ].getHeight() );
			maxBase   = Math.max( maxBase  , fonts[ j ].getAscent() );
		}

		contentWidth = 0;

		int indent = 0;
		int childIndex = 0;
		int lastStartIndex = -1;
		int newIndent = 0;
		boolean startOfLine = true;


		boolean hardNewline;
		for( int i = 0 ; i < texts.length ; i++ )
		{
			// The isEmpty check comes before charAt, so an empty run never indexes into the
			// string.
			hardNewline = !TextUtil.isEmpty( texts[ i ] ) && texts[ i ].charAt( texts[ i ].length()- 1 ) == '\n';
			final String[] lines = wrap ? WidgetPainter.wrapLines( w, Integer.MAX_VALUE, fonts[ i ], texts[ i ], indent, true ) : new String[] { WidgetPainter.wrapText( texts[ i ], fonts[ i ], w, true ) };
			final int color = colors != null ? colors[ i ] : 0xFF000000;

			// a line that starts and ends a paragraph advances by its own font height plus a quarter of the gap to the tallest font
			final int adv = startOfLine &&
							( hardNewline || i == texts.length- 1 ) ?
							( fonts[ i ].getHeight() + ( ( maxHeight - fonts[ i ].getHeight() ) >> 2 ) ) :
							maxHeight;
			// With maxHeight 20 and a 12-pixel font, adv is 12 + (8 >> 2) = 14. Wrapped line j
			// sits j * adv below the run's top.
			for( int j = 0 ; j < lines.length ; ++j )
			{
				final TextLabel l = new TextLabel(
					indent,
					y + j * adv + maxBase- fonts[ i ].getAscent(),
					fonts[ i ],
					lines[ j ] );
				l.setColor( color );
				addChild( l );
				++childIndex;

				// A label at indent 0 starts a new visual line. The previously recorded line, from
				// lastStartIndex up to the child before this one, is aligned first.
				if( indent == 0 )
				{
					if( lastStartIndex != -1 )
					{
						alignRange( lastStartIndex, childIndex- 2 );
					}
					else
					{
						final int rightMost = l.getWidth() + l.getOriginX();

						contentWidth = rightMost > contentWidth ? rightMost : contentWidth;
					}

					lastStartIndex = childIndex- 1;
				}

				// After the run's first line, the next run continues 4 pixels past this label.
				// After a later line, it continues from that line's width, or from 0 if the line
				// is empty.
				if( j == 0 )
				{
					newIndent = indent + l.getWidth() + 4;
				}
				else
				{
					newIndent = lines[ j ].length() == 0 ? 0 : l.getWidth() + 4;
				}
				indent = 0;
			}

			if( hardNewline )
			{
				// Two lines with adv 14 and maxHeight 20 advance y by 28 + 6 = 34, so the next
				// paragraph starts on a fresh line.
				y += lines.length * adv + ( maxHeight - adv );
				startOfLine = true;
				indent = 0;
				lastStartIndex = -1;
			}
			else
			{
				// Without a newline, y stays on the run's last line so that the next run continues
				// beside it.
				y += ( lines.length- 1 ) * adv;
				indent = newIndent;
				startOfLine = false;
			}
		}

		alignRange( lastStartIndex, childIndex- 1 );
		// Adds the height of the final line, which is not yet counted in y.
		y += maxHeight;

		setHeight( y );
	}

	public void setContent( Font[] fonts, String[] c, int[] colors, boolean wrap )
	{
		// The arrays are stored by reference and indexed in parallel. fonts, and colors when not
		// null, need at least one entry per text.
		this.fonts = fonts;
		this.texts = c;
		this.colors = colors;
		this.wrap 	  = wrap;

		if( fonts != null )
		{
		}

		relayoutText();
	}

	public void setAlignment( int i )
	{
		// An unchanged value skips the rebuild. Values are the TextLabel ALIGNMENT constants, and
		// 0 is left.
		if( i != alignment )
		{
			this.alignment = i;

			relayoutText();
		}
	}

	public int getContentWidth()
	{
		return contentWidth;
	}
}
