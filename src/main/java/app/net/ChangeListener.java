package app.net;

/**
 * A listener kept in a type 26 AppDataSync's set.
 */
public interface ChangeListener {
}
