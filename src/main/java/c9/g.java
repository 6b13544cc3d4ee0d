/*
 * Declares an empty abstract class extending f; i extends it directly.
 */
package c9;

public abstract class g extends f {

}
