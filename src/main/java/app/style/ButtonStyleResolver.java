package app.style;

/**
 * Enum values stored as ints count from 1 (0 stands for none); this gives the 0-based ordinal.
 */
public final class ButtonStyleResolver {
	public static int ordinal(int value) {
		return value - 1;
	}

	public static int resolveStyle(int value) {
		return ordinal(value);
	}

	public static int styleIndex(int value) {
		return ordinal(value);
	}
}
