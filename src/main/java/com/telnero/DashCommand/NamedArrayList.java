package com.telnero.DashCommand;

import java.util.ArrayList;

/**
 * Holds any Object whatever E is; the name travels with the list.
 */
public class NamedArrayList<E> extends ArrayList<Object> 
{
	private static final long serialVersionUID = -8789611653191820091L;
	public String name;
    NamedArrayList(String name)
    {
        this.name = name;
    }
}
