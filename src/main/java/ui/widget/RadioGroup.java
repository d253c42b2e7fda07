package ui.widget;

import java.util.Vector;

/*
 * a radio group keeps at most one of its radio buttons selected
 */
public class RadioGroup
{
	private Vector members;

	private RadioButton selected;

	public RadioGroup()
	{
		members = new Vector();
		selected = null;
	}

	/**
	 * the first member added gets selected
	 */
	public void addMember( RadioButton button )
	{
		this.members.addElement( button );
		if( members.size() == 1 )
		{
			// The first member becomes selected. That works because it is already in members when
			// select() checks.
			button.select();
		}
	}

	public void select( RadioButton button )
	{
		// Buttons that are not members are ignored and leave the selection unchanged.
		if( this.members.contains( button ) )
		{
			if( selected != null )
			{
				selected.deselect();
			}
			selected = button;
		}
	}
}
