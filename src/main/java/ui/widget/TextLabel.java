/*
 * Draws one font's text in one color as a list of lines spaced lineHeight apart. The widget height
 * always equals the line count times lineHeight. Lines are produced at construction, and again by
 * relayout when the width changes: either a single ellipsized line or text wrapped to width and
 * maxLines. drawLines places each line according to the alignment. An optional GlyphProvider style
 * switches both measurement and drawing to TextLayout.
 */
package ui.widget;

import app.core.AppContext;
import app.text.Font;
import app.text.Canvas2;
import app.text.GlyphProvider;
import app.text.TextLayout;
import app.ui.WidgetPainter;

/*
 * text label
 */
public class TextLabel
extends Widget
{
		public static final int ALIGNMENT_LEFT = 0;
		public static final int ALIGNMENT_CENTER = 1;
		public static final int ALIGNMENT_RIGHT = 2;

		/**
		 * The vertical step between drawn lines. It starts as the font height and can be replaced
		 * by a styled measurement in onLayout.
		 */
		private int lineHeight;
		private int alignment;

		private String text;
		private String lines[];

		private Font font;
		private int color;

		private boolean ellipsize;

		private GlyphProvider style;

		/**
		 * Subtracted from the width when wrapping and aligning, and added to the first line's x
		 * for non-right alignments.
		 */
		private int horizontalPadding;
		private int indent;
		private int maxLines;

	/**
	 * Wraps to width w with no line limit and sets the height to the line count times the font
	 * height.
	 */
	public TextLabel( int x, int y, int w, Font state, String text )
	{
		super( x, y, w, 0 );

		color = 0xFF000000;

		this.text = text;
		lines = WidgetPainter.wrapLines( w, Integer.MAX_VALUE, state, text, 0, true );
		setHeight( lines.length * state.getHeight() );

		font = state;

		maxLines = Integer.MAX_VALUE;
		lineHeight = state.getHeight();

		alignment = defaultAlignment();
	}
	
	public TextLabel( int x, int y, int w, int maxLines, Font state, String text )
	{
		super( x, y, w, 0 );

		color = 0xFF000000;

		this.text = text;

		lines = WidgetPainter.wrapLines( w, maxLines, state, text, 0, true );
		setHeight( lines.length * state.getHeight() );

		font = state;

		this.maxLines = maxLines;
		lineHeight = state.getHeight();

		alignment = defaultAlignment();
	}

	public TextLabel( int x, int y, Font state, String string )
	{
		// Single line, sized exactly to the string's width and the font height.
		super( x, y, state.stringWidth( string ), state.getHeight() );

		color = 0xFF000000;

		text = string;
		lines = new String[] { string };


		font = state;

		maxLines = 1;
		lineHeight = state.getHeight();

		alignment = defaultAlignment();
	}


	/**
	 * right aligned on right-to-left platforms, else left aligned
	 */
	private int defaultAlignment()
	{
		int retval;
		
		if( isRightToLeft() )
		{
			retval = ALIGNMENT_RIGHT;
		}
		else
		{
			retval = ALIGNMENT_LEFT;
		}
		
		return retval;
	}

	private boolean isRightToLeft()
	{
		boolean retval;
		
		// With no AppContext instance the label falls back to left to right.
		if( AppContext.getInstance() == null )
		{
			retval = false;
		}
		else
		{
			retval = AppContext.isRightToLeft();
		}
		
		return retval;
	}

	public TextLabel( Font state, String string )
	{
		// No position or width is given, so these stay at the Widget defaults. Because maxLines is
		// unlimited, a later width change rewraps the text through onResized.
		color = 0xFF000000;

		text = string;
		lines = new String[] { string };

		setHeight( state.getHeight() );

		font = state;

		maxLines = Integer.MAX_VALUE;
		lineHeight = state.getHeight();

		alignment = defaultAlignment();
	}

	public String getText()
	{
		return text;
	}

	private int measureSubstring( String s, int offset, int len )
	{
		final String src = s.substring( offset , offset+ len );
		// Index 0 of the measurement is used as the width here. onLayout uses index 1 as the line
		// height.
		return TextLayout.measureText( font, src, style, TextLayout.FONT_PROVIDER )[ 0 ];
	}

	/**
	 * cuts the string to fit the width and appends "..."
	 */
	private String ellipsize( String s, int w )
	{
		if( font.stringWidth( s ) > w )
		{
			int ww = w - font.stringWidth( "..." );
			// Starts at i = 2 and stops at the first prefix wider than w minus the width of "...",
			// keeping one character fewer. With ww = 41 and 6-pixel characters, 7 characters
			// measure 42, so 6 are kept. A one-character string is returned whole even when it is
			// too wide.
			for( int i = 2 ; i <= s.length() ; ++i )
			{
				int ix = font.substringWidth( s, 0, i );
				if( ix > ww )
				{
					return s.substring( 0, i-1 ) + "..."; 
				}
			}
		}
		
		return s; 
	}
	
	public void setAlignment( int i )
	{
		alignment = i;
	}
	
	public void setLineHeight( int i )
	{
		lineHeight = i;

		// The height is recalculated at once so that it stays equal to the line count times
		// lineHeight.
		setHeight( lines.length * lineHeight );
	}

	public void setStyle( GlyphProvider ts )
	{
		style = ts;
	}

	protected void drawLine( Canvas2 g, String line, int x, int y )
	{
		g.setColor( color );
		g.setFont( font );

		int oldColor = font.getColor();
		// Font color is state on the Font object, so it is set for this draw and restored
		// afterwards.
		font.setColor( color );
		
		if( style != null )
		{
			TextLayout.drawTextFull( g, font, line, x, y, null, style, TextLayout.FONT_PROVIDER );
		}
		else
		{
			g.drawString( line, x, y );
		}

		font.setColor( oldColor );
	}

	public void relayout()
	{
		final String t = text != null ? text : "";

		// A null text is treated as empty. With a single line the text is never wrapped, only
		// shortened when ellipsize is set.
		if( maxLines == 1 )
		{
			lines = new String[] { ellipsize ? ellipsize( t, getWidth() - horizontalPadding ) : t };
		}
		else
		{
			lines = WidgetPainter.wrapLines( getWidth() - horizontalPadding, maxLines, font, t, indent, true );
		}

		setHeight( lines.length * lineHeight );

		// Repaints the label's own area and also marks the tree dirty.
		repaint();
		markDirty();
	}
	
	protected void onPaint( Canvas2 g, int x, int y )
	{
		// Saves the canvas color and font because drawLine changes both.
		final int oldColor = g.getColor();
		final Font oldFont = g.getFont();

		drawLines( g, x, y );

		g.setColor( oldColor );
		g.setFont( oldFont );
	}

	public void setColor( int i )
	{
		color = i;
	}

	public Font getFont()
	{
		return font;
	}

	protected void drawLines( Canvas2 g, int xref, int yref )
	{
		final int top = 0;
		final int bottom = getHeight();

		int y = yref + top;
		int countdown = bottom;

		// Stops once the lines drawn reach the widget height. With height 40 and lineHeight 16,
		// lines at 0, 16 and 32 are drawn, and the countdown reaches -8 after the third.
		for( int i = 0 ; i < lines.length && countdown > 0 ; ++i, y += lineHeight, countdown -= lineHeight )
		{
			int x = xref;
			switch( alignment )
			{
			case ALIGNMENT_LEFT:                                                           break;
			// Center alignment puts the line's midpoint at half of the width minus padding. Right
			// alignment puts its end at that width.
			case ALIGNMENT_CENTER: x += ( ( getWidth() - horizontalPadding ) >> 1 )   - ( font.stringWidth( lines[ i ] ) >> 1 ); break;
			case ALIGNMENT_RIGHT:  x += ( getWidth() - horizontalPadding ) - font.stringWidth( lines[ i ] );    break;
			}

			if( i == 0 )
			{
			// The first line alone adds padding and indent, and right alignment subtracts the
			// indent instead. continue skips the common draw below.
			switch( alignment )
			{
			default:               drawLine( g, lines[ i ], x + horizontalPadding + indent, y ); continue;
			case ALIGNMENT_RIGHT:  drawLine( g, lines[ i ], x - indent, y ); continue;
			}
			}

			drawLine( g, lines[ i ], x, y );
		}
	}

	protected void onResized( int oldX, int oldY, int oldW, int oldH )
	{
		// A single-line label without ellipsizing keeps its text when resized, so only wrapped or
		// ellipsized labels recompute their lines.
		if( ( getWidth() != oldW ) &&
			( ( maxLines > 1 ) || ellipsize ) )
		{
			relayout();
		}
	}

	public int measureMaxWidth()
	{
		int maxWidth = 0;

		for( int i = 0 ; i < lines.length ; ++i )
		{
			int w = TextLayout.measureText( font, lines[ i ], style, TextLayout.FONT_PROVIDER )[ 0 ];
			if( i == 0 )
			{
				// Only the first line carries the indent.
				w += indent;
			}
			if( w > maxWidth )
			{
				maxWidth = w;
			}
		}
		return maxWidth;
	}

	public void fitWidth()
	{
		// A width change here can trigger relayout through onResized.
		setWidth( measureMaxWidth() );
	}

	public void onLayout( int w, int h )
	{
		if( w != getWidth() )
		{
			// Never grows past the widest unwrapped line.
			setWidth( Math.min( w, getPreferredWidth() ) );
		}

		if( lines.length > 0 && style != null )
		{
			setLineHeight( TextLayout.measureText( font, lines[ 0 ], style, TextLayout.FONT_PROVIDER )[ 1 ] );
		}
	}

	public int getPreferredHeight()
	{
		// MAX_VALUE means unbounded, and callers such as RadioButton pass it through. maxLines 3
		// with lineHeight 16 gives 48.
		return maxLines == Integer.MAX_VALUE ? Integer.MAX_VALUE : maxLines * lineHeight;
	}

	/**
	 * width of the widest line of the text
	 */
	public int getPreferredWidth()
	{
		int retval = 0;

		if( text != null )
		{
			int p0 = 0;

			while( true )
			{
				// Measures each newline-separated segment. "ab\ncdef" yields the larger of the
				// widths of "ab" and "cdef", and a trailing newline measures an empty last
				// segment.
				int p = text.indexOf( "\n", p0 );
				int length;
	
				if( p != -1 )
				{
					length = p - p0;
				}
				else
				{
					length = text.length() - p0;
				}
	
				retval = Math.max( retval, measureSubstring( text, p0, length ) );

				if( p == -1 )
				{
					break;
				}

				p0 = p + 1;
			}
		}


		return retval;
	}

	public String toString()
	{
		return super.toString();
	}
}
