/*
 * Gives list items a label and an Object-typed compareTo for sorting.
 */
package com.brivalin.app;

public interface ListItemInterface extends Comparable {
	public String getLabel();
	@Override
	public int compareTo(Object item);
}
