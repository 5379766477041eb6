package com.telnero.DashCommand;

import java.util.ArrayList;

/**
 * A list of E whose name travels with it.
 */
public class NamedArrayList<E> extends ArrayList<E> 
{
	private static final long serialVersionUID = -8789611653191820091L;
	public String name;
    NamedArrayList(String name)
    {
        this.name = name;
    }
}
