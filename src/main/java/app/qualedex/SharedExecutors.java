package app.qualedex;

public abstract class SharedExecutors {
	/**
	 * Created once at class load and shared by everything reading this field.
	 */
	public static final android.support.v4.media.q pool = new android.support.v4.media.q(4);
}
