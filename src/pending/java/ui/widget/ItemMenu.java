package ui.widget;

import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.text.Font;
import app.text.Canvas2;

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
	private ItemListener l;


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
				final MenuItem2 item = getSelectedItem();
				if( item != null )
				{
					l.onItemChanged( item, this );
				}
			}
		}
	}
	

	/**
	 * index of the item bound to the key's character, or -1
	 */
	protected int findKeyIndex( KeyPress k )
	{
		for( int i = 0 ; i < keys.size() ; ++i )
		{
			final Character c = (Character) keys.elementAt( i );
			if( c != null && c.charValue() == k.asChar() )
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
		final MenuItem2 item = getItem( i );
		return !disabledItems.containsKey( item );
	}

	public MenuItem2 getSelectedItem()
	{
		return getItem( getSelectedIndex() );
	}

	protected String getItemLabel( int i )
	{
		return getItem( i ).getTitle();
	}

	public void addItem( MenuItem2 item, Character key, int index )
	{
		items.insertElementAt( item, index );
		keys.insertElementAt( key, index );

		itemInserted( index );
	}

	private MenuItem2 getItem( int rowIndex )
	{
		return (MenuItem2) items.elementAt( rowIndex );
	}

	protected void drawKey( Canvas2 g, int x, int y, int i )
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

	public void disableItem( MenuItem2 i )
	{
		if( items.indexOf( i ) != -1 )
		{
			disabledItems.put( i, i );
		}
	}
}
