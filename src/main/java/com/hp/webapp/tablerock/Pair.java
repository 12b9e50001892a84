package com.hp.webapp.tablerock;

/**
 * A category and position of a layout, e.g. a tab the UI configuration prunes from the layout.
 */
public class Pair
{
	public int cat;
	public int pos;

	public Pair(int cat, int pos)
	{
		this.cat = cat;
		this.pos = pos;
	}
}
