/*
 * Forms the base of the widget tree: a position relative to the parent, a size, visibility and
 * flags. Every bounds setter funnels into onBoundsChanged. That method reports the old and new
 * areas as dirty, calls the onResized hook and then notifies the parent. Dirty rectangles are
 * converted into each parent's coordinates until they reach the root, which merges them in
 * cachedBounds until takeCachedBounds collects them. Focus is local to each parent, and pointer
 * events are routed only to focused widgets and converted to local coordinates before
 * handlePointerAt and handlePointerChild run.
 */
package ui.widget;

import app.input.KeyPress;
import app.input.MotionSample;
import geometry.Rect2;
import geometry.Bounds;
import app.text.Canvas2;

/*
 * abstract Widget class
 */
public abstract class Widget
{
	protected Container parent;
	/**
	 * Filled only on the root widget. It holds the union of the areas invalidated since the last
	 * takeCachedBounds.
	 */
	private Rect2 cachedBounds;

	private int originX, originY;
	private int width, height;

	private int flags;

	private boolean visible = true;

	// set by markDirty when there is no parent to pass it on to
	private boolean dirty = true;

	public Widget()
	{
	}

	protected abstract void onPaint(Canvas2 g, int absX, int absY);

	public Widget( int x, int y, int w, int h )
	{
		originX = x;
		originY = y;
		width = w;
		height = h;
	}

	/**
	 * passes the area up to the root, which keeps it as its cached bounds
	 */
	public void addDirtyArea( int x, int y, int w, int h )
	{
		// Each level adds its origin and the parent's child offset. A widget at (10, 5), inside a
		// parent whose child offset is (0, -20), reports local (0, 0) as (10, -15).
		if( parent != null )
		{
			x += originX;
			y += originY;

			x += parent.getChildOffsetX();
			y += parent.getChildOffsetY();

			parent.addDirtyArea( x, y, w, h );
		}
		else
		{
			if( cachedBounds != null )
			{
				cachedBounds.union( x, y, w, h );
			}
			else
			{
				cachedBounds = new Rect2( x, y, w, h );
			}
		}
	}

	public final int getOriginX()
	{
		return originX;
	}

	public final int getOriginY()
	{
		return originY;
	}

	public void fillBounds( Rect2 r )
	{
		r.left = 0;
		r.top = 0;
		r.width = getWidth();
		r.height = getHeight();
	}

	public final void paint(Canvas2 g, int absOriginX, int absOriginY)
	{
		// The offsets accumulate down the tree. onPaint runs only when the widget is visible and
		// overlaps the clip.
		final int x = absOriginX + originX;
		final int y = absOriginY + originY;

		if( visible && intersects( g, x, y ) )
		{
			onPaint( g, x, y );
		}
	}

	public final boolean focusIfActive()
	{
		boolean retval;

		if( isInteractive() )
		{
			requestFocus();
			retval = true;
		}
		else
		{
			retval = false;
		}

		return retval;
	}

	protected boolean copyBoundsTo( int desiredSize, Rect2 bounds, boolean focus )
	{
		boolean retval;

		// Fails when the widget already has focus, meaning already focused or the root, or when
		// it is not interactive. On success, bounds may be null to skip the copy.
		if( hasFocus() || !isInteractive() )
		{
			retval = false;
		}
		else
		{
			if( bounds != null )
			{
				bounds.left = 0;
				bounds.top = 0;
				bounds.width = getWidth();
				bounds.height = getHeight();
			}

			if( focus )
			{
				focusIfActive();
			}
			retval = true;
		}

		return retval;
	}

	protected boolean isVisibleInTree()
	{
		boolean retval;

		// && binds tighter than ||, so canFocus() alone makes this true whatever hasFocus and
		// hitTestUp return.
		if( hasFocus() && hitTestUp( 0, 0, width, height ) || canFocus() )
		{
			retval =  true;
		}
		else
		{
			retval = false;
		}

		return retval;
	}

	public final boolean copyBounds( int i, Rect2 out )
	{
		return copyBoundsTo( i, out, false );
	}

	public int getPriority()
	{
		// Interactive widgets rank 1000, all others 0.
		return ( isInteractive() ? 1000 : 0 );
	}

	public void onLayout( int w, int h )
	{
	}

	public int offsetX( Widget w )
	{
		// Walks up the tree adding origins and child offsets. w must be this widget or one of its
		// ancestors, because the walk dereferences parent at every step.
		return w == this ? 0 : ( parent.offsetX( w ) + originX + parent.getChildOffsetX() );
	}

	public int offsetY( Widget w )
	{
		return w == this ? 0 : ( parent.offsetY( w ) + originY + parent.getChildOffsetY() );
	}

	public boolean hasFocus()
	{
		// The root always counts as focused. Any other widget is focused only while it is its
		// parent's focused child, and ancestors are not checked.
		return parent == null ? true : ( this == parent.getFocusedChild() );
	}

	public int handleKey( KeyPress k )
	{
		return -1;
	}

	public final int handlePointer( MotionSample ev )
	{
		// The event's own coordinates stand in as the parent-relative position for the first
		// widget.
		return routePointer( ev, ev.getX(), ev.getY() );
	}

	public int routePointer( MotionSample ev, int parentOriginX, int parentOriginY )
	{
		int retval = -1;

		if( hasFocus() )
		{
			// Converts to local coordinates. Outside the bounds, or while unfocused, the result is
			// -1 (not handled), and children are tried only when handlePointerAt returns -1.
			parentOriginX -= getOriginX();
			parentOriginY -= getOriginY();

			if( contains( parentOriginX, parentOriginY ) )
			{
				retval = handlePointerAt( ev, parentOriginX, parentOriginY );
				if( retval == -1 )
				{
					retval = handlePointerChild( ev, parentOriginX, parentOriginY );
				}
			}
		}

		return retval;
	}

	public Widget getRoot()
	{
		// Returns this only while hasFocus holds, which for the root is always.
		return hasFocus() ? this : null;
	}

	protected int handlePointerAt( MotionSample ev, int parentOriginX, int parentOriginY )
	{
		return -1;
	}

	protected int handlePointerChild( MotionSample ev, int parentOriginX, int parentOriginY )
	{
		return -1;
	}

	public final void setPosition( int x, int y )
	{
		// Callbacks fire only on an actual change, and they receive the old origin.
		if( ( originX != x ) ||
			( originY != y ) )
		{
			final int oldX = originX;
			final int oldY = originY;

			originX = x;
			originY = y;

			// For a move, the width and height passed on are the unchanged current ones.
			onBoundsChanged( oldX, oldY, width, height );
		}
	}

	public final void setBounds( int x, int y, int w, int h )
	{
		if( ( originX != x ) ||
			( originY != y ) ||
			( width != w ) ||
			( height != h ) )
		{
			final int oldX = originX;
			final int oldY = originY;
			final int oldW = width;
			final int oldH = height;

			originX = x;
			originY = y;
			width = w;
			height = h;

			onBoundsChanged( oldX, oldY, oldW, oldH );
		}
	}

	void refresh()
	{
		// The default onVisibilityChange just repaints the whole widget.
		onVisibilityChange( false );
	}

	/**
	 * setOriginX
	 */
	public final void setOriginX( int i )
	{
		if( originX != i )
		{
			final int oldX = originX;
			originX = i;

			onBoundsChanged( oldX, originY, width,height );
		}
	}

	/**
	 * setOriginY
	 */
	public final void setOriginY( int i )
	{
		if( originY != i )
		{
			final int oldY = originY;
			originY = i;
			onBoundsChanged( originX, oldY, width, height );
		}
	}

	/**
	 * setWidth
	 */
	public final void setWidth( int w )
	{
		if( width != w )
		{
			final int oldW = width;
			width = w;

			onBoundsChanged( originX, originY, oldW, height );
		}
	}

	/**
	 * setHeight
	 */
	public final void setHeight( int h )
	{
		if( height != h )
		{
			final int oldH = height;
			height = h;

			onBoundsChanged( originX, originY, width, oldH );
		}
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public int getPreferredWidth()
	{
		return width;
	}

	public int getPreferredHeight()
	{
		return height;
	}

	public final void setSize( int w, int h )
	{
		if( width != w || height != h )
		{
			final int oldW = width;
			final int oldH = height;

			width = w;
			height = h;

			onBoundsChanged( originX, originY, oldW, oldH );
		}
	}

	public void markDirty()
	{
		if( parent != null )
		{
			parent.markDirty();
		}
		else
		{
			dirty = true;
		}
	}

	protected void onBoundsChanged( int oldX, int oldY, int oldW, int oldH )
	{
		// The old rectangle is given in the new local coordinates. A move from x 10 to x 30 marks
		// an area starting at -20. Dirty areas come first, then the onResized hook, and the parent
		// is notified last.
		addDirtyArea( oldX - originX, oldY - originY, oldW, oldH );
		addDirtyArea( 0, 0, width, height );

		onResized( oldX, oldY, oldW, oldH );

		if( parent != null )
		{
			parent.onChildBoundsChanged( this );
		}
	}

	protected void onResized( int oldX, int oldY, int oldW, int oldH )
	{
	}

	public final boolean contains( int x, int y )
	{
		// Local coordinates with exclusive right and bottom edges.
		final boolean retval = ( x >= 0 ) &&
		                 ( y >= 0 ) &&
		                 ( x < getWidth() ) &&
		                 ( y < getHeight() );

		return retval;
	}

	public final int getRight()
	{
		return originX + width;
	}

	public final int getBottom()
	{
		return originY + height;
	}

	/**
	 *	true if the widget at the given position overlaps the clip area
	 */
	protected final boolean intersects( Canvas2 g, int absX, int absY )
	{
		// Uses strict comparisons, so a zero-size widget never intersects the clip.
		final boolean retval = ( g.getClipY() < ( absY + getHeight() ) ) &&
							( absY < ( g.getClipY() + g.getClipHeight() ) ) &&
						  ( g.getClipX() < ( absX + getWidth() ) ) &&
						  ( absX < ( g.getClipX() + g.getClipWidth() ) )
;
		return retval;
	}	

	public final boolean canShiftTo( int x, int y )
	{
		// With zero deltas and requireFit set, this succeeds only when x and y themselves lie
		// within the overscroll limits.
		return tryMove( x, y, 0, 0, new int[ 2 ], true, true );
	}

	protected boolean hitTestUp( int x, int y, int w, int h )
	{
		boolean retval;
		if( parent == null )
		{
			retval = true;
		}
		else
		{
			x += originX;
			y += originY;

			x += parent.getChildOffsetX();
			y += parent.getChildOffsetY();

			retval = parent.hitTestUp( x, y, w, h );
		}

		return retval;
	}

	public final boolean moveIfFree( int x, int y, int w, int h )
	{
		// Without requireFit this returns true for any interactive widget and also takes focus.
		return tryMove( x, y, w, h, new int[ 2 ], true, false );
	}

	protected boolean tryMove( int originX, int originY, int dX, int dY, int[] outOverscrollAmounts, boolean focus, boolean requireFit )
	{
		boolean retval;

		if( isInteractive() )
		{
			final int w = getWidth();
			final int h = getHeight();

			// The parameters shadow the origin fields. outOverscrollAmounts needs at least two
			// entries.
			final int xa = originX + dX;
			final int ya = originY + dY;

			int horizontalOverscroll;
			int verticalOverscroll;

			if( xa < 0 )
			{
				// A negative sum overscrolls by its magnitude, so originX -5 with dX 0 gives 5.
				// The second check compares originX without the delta against the width, so 120
				// against 100 gives 20.
				horizontalOverscroll = -xa;
			}
			else
			if( originX > w )
			{
				horizontalOverscroll = originX - w;
			}
			else
			{
				horizontalOverscroll = 0;
			}

			if( ya < 0 )
			{
				verticalOverscroll = -ya;
			}
			else
			if( originY > h )
			{
				verticalOverscroll = originY - h;
			}
			else
			{
				verticalOverscroll = 0;
			}

			outOverscrollAmounts[ 0 ] = horizontalOverscroll;
			outOverscrollAmounts[ 1 ] = verticalOverscroll;

			// With requireFit set, any overscroll fails. Otherwise an interactive widget always
			// succeeds.
			if( ( ( horizontalOverscroll == 0 ) &&
				  ( verticalOverscroll == 0 ) ) ||
				( !requireFit ) )
			{
				if( focus )
				{
					requestFocus();
				}
				retval = true;
			}
			else
			{
				retval = false;
			}
		}
		else
		{
			retval = false;
		}


		return retval;
	}

	public void onItemSelected( int index )
	{
	}

	public void requestFocus()
	{
		if( parent != null )
		{
			// The root has no parent, so the call does nothing there.
			parent.focusChild( this );
		}
	}

	protected boolean canFocus()
	{
		return false;
	}

	public boolean isInteractive()
	{
		return false;
	}

	protected void onVisibilityChange( boolean force )
	{
		repaint();
	}

	public final void repaint()
	{
		// Invalidates the widget's own area in local coordinates.
		addDirtyArea( 0, 0, width, height );
	}

	public final Bounds takeCachedBounds()
	{
		// Hands over the accumulated area and resets it, so the next addDirtyArea starts a fresh
		// rectangle. Returns null if nothing was invalidated since the last call.
		final Rect2 retval = cachedBounds;
		cachedBounds = null;

		return retval;
	}

	public final boolean takeFocus( int i )
	{
		final boolean retval = copyBoundsTo( i, null, true );

		return retval;
	}


	public final boolean isVisible()
	{
		return visible;
	}

	public final Container getParent()
	{
		return parent;
	}

	public final Widget getRootContainer()
	{
		// Follows parent links up to the widget with no parent.
		return parent == null ? this : parent.getRootContainer();
	}

	public void setVisible( boolean i )
	{
		if( visible != i )
		{
			// Repaints only when visibility actually changes.
			visible = i;

			repaint();
		}
	}

	public final void setFlags( int flags )
	{
		this.flags = flags;

		// The flag change marks the tree dirty at the root.
		markDirty();
	}

	public final int getFlags()
	{
		return flags;
	}

	public final boolean hasFlag( int flag )
	{
		// True when any bit of flag is set.
		return ( flags & flag ) != 0;
	}
}
