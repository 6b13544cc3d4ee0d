package layout;

import android.view.View;

/**
 * A child that RTMViewGroup places by gravity over the whole group, offset from the edges its
 * gravity names.
 */
public class GravityChildInfo {
    public View view;
    public int gravity;
    public int xOffset;
    public int yOffset;
}
