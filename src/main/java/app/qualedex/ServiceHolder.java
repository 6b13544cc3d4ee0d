/*
 * Holds one AttachmentServiceConnector, created once when this class initializes.
 */
package app.qualedex;

public abstract class ServiceHolder {
   public static final AttachmentServiceConnector sync;

    static {
        sync = new AttachmentServiceConnector();
    }

}
