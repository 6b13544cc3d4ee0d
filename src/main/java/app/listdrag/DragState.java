/*
 * Mutable record of one drag session's timing, index, threshold, settled flag and from/to
 * positions; speedFactor is fixed at 0.4.
 */
package app.listdrag;

public final class DragState
{
    public long startTime;
    public long endTime;
    public int index;
    public float threshold;
    public boolean settled = false;
    public int fromPosition = 0;
    public int toPosition = 0;
    public final float speedFactor;

    public DragState()
    {
        speedFactor = 0.4F;
    }
}
