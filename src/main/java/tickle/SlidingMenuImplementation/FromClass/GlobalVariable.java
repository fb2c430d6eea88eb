/*
 * Declares an empty class with no fields or methods.
 */
package tickle.SlidingMenuImplementation.FromClass;

public class GlobalVariable {	
}
