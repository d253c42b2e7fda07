package ui.widget;

import app.handlers.KeyEvent;
import app.handlers.ListItem;
import app.handlers.SelectionListener;
import gfx.Font;
import gfx.Graphics;

import java.util.Hashtable;
import java.util.Vector;

public class ItemMenu
extends ChoiceBase
{
	private final Vector items;
	private final Vector keys;

	private final Hashtable disabledItems;
	private final Scroller scroller;
	private final int maxItems;
	private SelectionListener l;


	public ItemMenu( Font state, String title, Font fs, int margin, int maxRows, int maxColumns, int width, int maxItems )
	{
		super( state, title, fs, maxColumns, maxRows, margin, width );

		items = new Vector();
		keys = new Vector();
		disabledItems = new Hashtable();

		this.maxItems = maxItems;
		scroller = null;
	}

	protected void onFocusChanged( boolean flag )
	{
		if( scroller != null )
		{
			scroller.scrollTo( 0 );
		}

		if( l != null )
		{
			if( flag )
			{
				final ListItem item = getSelectedItem();
				if( item != null )
				{
					l.itemSelected( item, this );
				}
			}
		}
	}
	

	/**
	 * index of the item bound to the key's character, or -1
	 */
	protected int findKeyIndex( KeyEvent k )
	{
		for( int i = 0 ; i < keys.size() ; ++i )
		{
			final Character c = (Character) keys.elementAt( i );
			if( c != null && c.charValue() == k.getChar() )
			{
				return i;
			}
		}

		return -1;
	}

	public int getItemCount()
	{
		return items.size();
	}

	protected int getMaxItems()
	{
		return maxItems;
	}

	protected boolean isSelectable( int i )
	{
		final ListItem item = getItem( i );
		return !disabledItems.containsKey( item );
	}

	public ListItem getSelectedItem()
	{
		return getItem( getSelectedIndex() );
	}

	protected String getItemLabel( int i )
	{
		return getItem( i ).getLabel();
	}

	public void addItem( ListItem item, Character key, int index )
	{
		items.insertElementAt( item, index );
		keys.insertElementAt( key, index );

		itemInserted( index );
	}

	private ListItem getItem( int rowIndex )
	{
		return (ListItem) items.elementAt( rowIndex );
	}

	protected void drawKey( Graphics g, int x, int y, int i )
	{
		final Character c = (Character) keys.elementAt( i );
		if( c != null )
		{
			keyFont.drawString(
				g,
				'\u0001' + c.toString(),
				x + 4,
				y
			);
		}
	}

	protected int getItemOffset( int i )
	{
		return -3;
	}

	public void disableItem( ListItem i )
	{
		if( items.indexOf( i ) != -1 )
		{
			disabledItems.put( i, i );
		}
	}
}
