/*
 * Callback interface that receives one integer choice through select.
 */
package app.settings;

public interface ChoiceListener {
    void select(int choice);
}
