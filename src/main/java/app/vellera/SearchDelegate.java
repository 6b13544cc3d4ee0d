package app.vellera;

/**
 * Marks the owner of a QualeDexBar; the search widget screen is the one owner.
 */
public interface SearchDelegate {
}
