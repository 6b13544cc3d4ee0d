/*
 * Declares an empty abstract class linking e_2 to g in the chain that i builds on.
 */
package c9;

public abstract class f extends e_2 {
}
