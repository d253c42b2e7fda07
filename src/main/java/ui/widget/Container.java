package ui.widget;

import java.util.Vector;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import geometry.Rect2;

/*
 * a widget that holds child widgets, paints them in order and keeps track of the focused one
 */
public abstract class Container
extends Widget
{
	private final Vector children = new Vector();

	// the child that takes keys, or null
	private Widget focused;

	public Container()
	{
	}

	public Container( int x, int y, int w, int h )
	{
		super( x, y, w, h );
	}

	/**
	 * appends the child; it is painted after, so over, the children added before it
	 */
	public void addChild( Widget child )
	{
		child.parent = this;
		children.addElement( child );
		child.repaint();
	}

	public void removeAll()
	{
		for( int i = 0 ; i < children.size() ; i++ )
		{
			getChild( i ).parent = null;
		}
		children.removeAllElements();
		focused = null;
		repaint();
	}

	public final Widget getChild( int index )
	{
		return ( Widget ) children.elementAt( index );
	}

	public final int getChildCount()
	{
		return children.size();
	}

	public final Widget getFocusedChild()
	{
		return focused;
	}

	/**
	 * makes the child the focused one and asks the same of this container's parent, so the whole
	 * path from the root to the child is focused
	 */
	public void focusChild( Widget child )
	{
		if( focused != child )
		{
			final Widget old = focused;
			focused = child;
			if( old != null )
			{
				old.repaint();
			}
			child.repaint();
		}
		requestFocus();
	}

	/**
	 * children are placed at their origins; a scrolling container shifts them by its scroll
	 * position here
	 */
	public int getChildOffsetX()
	{
		return 0;
	}

	public int getChildOffsetY()
	{
		return 0;
	}

	/**
	 * a moved or resized child changes what the root has to lay out again
	 */
	protected void onChildBoundsChanged( Widget child )
	{
		markDirty();
	}

	protected void onPaint( Canvas2 g, int absX, int absY )
	{
		final int x = absX + getChildOffsetX();
		final int y = absY + getChildOffsetY();
		for( int i = 0 ; i < children.size() ; i++ )
		{
			getChild( i ).paint( g, x, y );
		}
	}

	/**
	 * keys go to the focused child; -1 when there is none or it leaves the key unhandled
	 */
	public int handleKey( KeyPress k )
	{
		return focused == null ? -1 : focused.handleKey( k );
	}

	/**
	 * offers the pointer to the children from the topmost painted one down, until one handles it
	 */
	protected int handlePointerChild( MotionSample ev, int parentOriginX, int parentOriginY )
	{
		final int x = parentOriginX - getChildOffsetX();
		final int y = parentOriginY - getChildOffsetY();
		for( int i = children.size() - 1 ; i >= 0 ; i-- )
		{
			final int retval = getChild( i ).routePointer( ev, x, y );
			if( retval != -1 )
			{
				return retval;
			}
		}
		return -1;
	}

	/**
	 * moves the focus to the next interactive child (dir above 0) or the previous one (dir below
	 * 0), and fills moveDelta with its bounds in this container's coordinates; false when no
	 * child lies that way. With topmost false this container is not focused, and the move starts
	 * from the first or last child.
	 */
	protected boolean onMove( int dir, Rect2 moveDelta, boolean topmost )
	{
		final int step = dir < 0 ? -1 : 1;
		int i = children.indexOf( focused );
		if( !topmost || i == -1 )
		{
			i = step > 0 ? -1 : children.size();
		}
		for( i += step ; i >= 0 && i < children.size() ; i += step )
		{
			final Widget child = getChild( i );
			if( child.isVisible() && child.isInteractive() )
			{
				focusChild( child );
				if( moveDelta != null )
				{
					moveDelta.left = child.getOriginX() + getChildOffsetX();
					moveDelta.top = child.getOriginY() + getChildOffsetY();
					moveDelta.width = child.getWidth();
					moveDelta.height = child.getHeight();
				}
				return true;
			}
		}
		return false;
	}
}
