package app.updatable.qualedex;

import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Steps of a StaticLayout.Builder (API 23+) with the values the older reflective build passes:
 * line spacing 0 + 1.0x, include padding, at most three lines.
 */
public final class LayoutBuilderHelper {
    public static StaticLayout.Builder obtainBuilder(String text, int length, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, length, paint, width);
    }

    public static StaticLayout.Builder applyLineSpacing(StaticLayout.Builder builder) {
        return builder.setLineSpacing(0.0f, 1.0f);
    }

    public static StaticLayout.Builder applyIncludePad(StaticLayout.Builder builder) {
        return builder.setIncludePad(true);
    }

    public static StaticLayout.Builder applyMaxLines(StaticLayout.Builder builder) {
        return builder.setMaxLines(3);
    }
}
