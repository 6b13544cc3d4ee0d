package app.cards;

/**
 * Horizontal scroll amount with its duration; the one-argument constructor uses a duration of 300.
 */
public final class ScrollStep {
    public final int duration;
    public final int deltaX;

    public ScrollStep(int deltaX) {
        this.duration = 300;
        this.deltaX = deltaX;
    }

    public ScrollStep(int deltaX, int duration) {
        this.deltaX = deltaX;
        this.duration = duration;
    }

    @Override
    public final String toString() {
        return "<RTMScrollStep tx: " + deltaX + " duration: " + duration + ">";
    }
}
