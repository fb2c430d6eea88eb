/*
 * One entry of the sliding menu list, identified only by its integer Id.
 */
package tickle.SlidingMenuImplementation;

/**
 * One entry of the sliding menu list; the builder's onListItemClick receives it.
 */
public class SlidingMenuListItem {
	public int Id;
}
