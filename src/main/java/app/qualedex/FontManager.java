/*
 * Keeps the app-wide text size step and returns a point size for each TextStyle at that step. It
 * also loads two rounded typefaces from assets and caches them. setFontSize changes the step and
 * can refresh layout sizes. getTextSize builds its lookup table on the first call and reads from
 * it on every call after that.
 */
package app.qualedex;

import android.graphics.Typeface;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.HashMap;

public abstract class FontManager {

	/**
	 * Starts at NORMAL and only setFontSize changes it; getTextSize reads it on every call.
	 */
	public static FontSize fontSize = FontSize.NORMAL;
	/**
	 * Maps each TextStyle to a map from FontSize to a Float size; it stays empty until the first
	 * getTextSize call.
	 */
	public static final HashMap fontSizes = new HashMap();
	public static Typeface regularTypeface;
	public static Typeface captainTypeface;
	public static Typeface boldTypeface;
	public static Typeface lightTypeface;
	public static Typeface fallbackTypeface3;

	/**
	 * Only the first character matters, and case counts: "Small" gives SMALL and "Huge" gives
	 * HUGE, but "small", "Normal" or null give NORMAL.
	 */
	public static void setFontSize(String str, boolean postNotify) {
		FontSize newScale = FontSize.NORMAL;
		if (str != null) {
			if (str.startsWith("S")) {
				newScale = FontSize.SMALL;
			}
			else if (str.startsWith("L")) {
				newScale = FontSize.LARGE;
			}
			else if (str.startsWith("H")) {
				newScale = FontSize.HUGE;
			}
		}

		fontSize = newScale;

		// With postNotify false only the field changes; true also recomputes layout sizes and logs
		// the change event.
		if (postNotify) {
			DisplayDimens.initLayoutSizes();
			RTMApplication.logEvent(null, "AppFontSizeChanged");
		}
	}

	public static Typeface getLightTypeface() {
		// The asset is read once; later calls return the cached typeface.
		if (lightTypeface == null) {
			lightTypeface = Typeface.createFromAsset(RTMApplication.instance.getAssets(), "museosansrounded-300.ttf");
		}
		return lightTypeface;
	}

	public static Typeface getBoldTypeface() {
		// Same lazy load as getLightTypeface, using the heavier font file.
		if (boldTypeface == null) {
			boldTypeface = Typeface.createFromAsset(RTMApplication.instance.getAssets(), "museosansrounded-700.ttf");
		}
		return boldTypeface;
	}

	/**
	 * Looks up the style first and then the current step, e.g. TASK_DUE_DATE at LARGE gives 14.
	 */
	public static float getTextSize(TextStyle textStyle) {
		FontSize fontSize = FontManager.fontSize;
		HashMap scales = fontSizes;
		// An empty map is the sign that the table has not been built, so the block runs only on
		// the first call.
		if (scales.size() == 0) {

			HashMap textscales = new HashMap();
			scales.put(TextStyle.GROUP_HEADER, textscales);

            // Most styles grow by 1 per step and by 2 from LARGE to HUGE: here 14, 15, 16, 18.
            textscales.put(FontSize.SMALL, 14F);
            textscales.put(FontSize.NORMAL, 15F);
            textscales.put(FontSize.LARGE, 16F);
            textscales.put(FontSize.HUGE, 18F);

			HashMap textscales2 = new HashMap();
			scales.put(TextStyle.TASK_NAME, textscales2);

            textscales2.put(FontSize.SMALL, 14F);
            textscales2.put(FontSize.NORMAL, 15F);
            textscales2.put(FontSize.LARGE, 16F);
            textscales2.put(FontSize.HUGE, 18F);

			HashMap textscales3 = new HashMap();
			scales.put(TextStyle.TASK_DUE_DATE, textscales3);

            textscales3.put(FontSize.SMALL, 12F);
            textscales3.put(FontSize.NORMAL, 13F);
            textscales3.put(FontSize.LARGE, 14F);
            textscales3.put(FontSize.HUGE, 16F);

			HashMap textscales4 = new HashMap();
			scales.put(TextStyle.TAG_BUBBLES, textscales4);

            textscales4.put(FontSize.SMALL, 10F);
            textscales4.put(FontSize.NORMAL, 11F);
            textscales4.put(FontSize.LARGE, 12F);
            textscales4.put(FontSize.HUGE, 14F);

			HashMap textscales5 = new HashMap();
			scales.put(TextStyle.FILTER_CELL, textscales5);

            textscales5.put(FontSize.SMALL, 15F);
            textscales5.put(FontSize.NORMAL, 16F);
            textscales5.put(FontSize.LARGE, 17F);
            textscales5.put(FontSize.HUGE, 19F);

			HashMap textscales6 = new HashMap();
			scales.put(TextStyle.FILTER_CELL_COUNT, textscales6);

            textscales6.put(FontSize.SMALL, 12F);
            textscales6.put(FontSize.NORMAL, 13F);
            textscales6.put(FontSize.LARGE, 14F);
            textscales6.put(FontSize.HUGE, 16F);

			HashMap textscales7 = new HashMap();
			scales.put(TextStyle.FILTER_GROUP_HEADER, textscales7);

            textscales7.put(FontSize.SMALL, 13F);
            textscales7.put(FontSize.NORMAL, 14F);
            textscales7.put(FontSize.LARGE, 15F);
            textscales7.put(FontSize.HUGE, 17F);

			HashMap textscales8 = new HashMap();
			scales.put(TextStyle.TASK_CARD_DETAIL, textscales8);

            textscales8.put(FontSize.SMALL, 14F);
            textscales8.put(FontSize.NORMAL, 15F);
            textscales8.put(FontSize.LARGE, 16F);
            textscales8.put(FontSize.HUGE, 18F);

			HashMap textscales9 = new HashMap();
			scales.put(TextStyle.NOTE_CELL_CONTENT, textscales9);

            // Note cells use fractional sizes, each a whole step plus 0.6.
            textscales9.put(FontSize.SMALL, 14.6F);
            textscales9.put(FontSize.NORMAL, 15.6F);
            textscales9.put(FontSize.LARGE, 16.6F);
            textscales9.put(FontSize.HUGE, 18.6F);

			HashMap textscales10 = new HashMap();
			scales.put(TextStyle.NOTE_CELL_TIMESTAMP, textscales10);

            textscales10.put(FontSize.SMALL, 9.6F);
            textscales10.put(FontSize.NORMAL, 10.6F);
            textscales10.put(FontSize.LARGE, 11.6F);
            // Unlike most rows, HUGE here is 3.4 above LARGE instead of 2.
            textscales10.put(FontSize.HUGE, 15F);

			HashMap textscales11 = new HashMap();
			scales.put(TextStyle.NOTE_TEXT, textscales11);

            textscales11.put(FontSize.SMALL, 10F);
            textscales11.put(FontSize.NORMAL, 11F);
            textscales11.put(FontSize.LARGE, 12F);
            textscales11.put(FontSize.HUGE, 14F);

			HashMap textscales12 = new HashMap();
			scales.put(TextStyle.TASK_CARD_GROUP_HEADER, textscales12);

            textscales12.put(FontSize.SMALL, 15F);
            textscales12.put(FontSize.NORMAL, 16F);
            textscales12.put(FontSize.LARGE, 17F);
            textscales12.put(FontSize.HUGE, 19F);

			// Replaces the NOTE_TEXT sizes set above.
			HashMap textscales13 = new HashMap();
			// This second put replaces the map stored for NOTE_TEXT at 10 to 14 above, so
			// NOTE_TEXT ends at 14 to 18.
			scales.put(TextStyle.NOTE_TEXT, textscales13);

            textscales13.put(FontSize.SMALL, 14F);
            textscales13.put(FontSize.NORMAL, 15F);
            textscales13.put(FontSize.LARGE, 16F);
            textscales13.put(FontSize.HUGE, 18F);

			HashMap textscales14 = new HashMap();
			scales.put(TextStyle.BELL_NOTIF_CELL, textscales14);

            textscales14.put(FontSize.SMALL, 14F);
            textscales14.put(FontSize.NORMAL, 15F);
            textscales14.put(FontSize.LARGE, 16F);
            textscales14.put(FontSize.HUGE, 18F);

			HashMap textscales15 = new HashMap();
			scales.put(TextStyle.EDIT_CELL, textscales15);

            textscales15.put(FontSize.SMALL, 14F);
            textscales15.put(FontSize.NORMAL, 15F);
            textscales15.put(FontSize.LARGE, 16F);
            textscales15.put(FontSize.HUGE, 18F);

			HashMap textscales16 = new HashMap();
			scales.put(TextStyle.EDIT_OVERLAY, textscales16);

            textscales16.put(FontSize.SMALL, 12F);
            textscales16.put(FontSize.NORMAL, 13F);
            textscales16.put(FontSize.LARGE, 14F);
            textscales16.put(FontSize.HUGE, 16F);

			HashMap textscales17 = new HashMap();
			scales.put(TextStyle.EDIT_GROUP_HEADER, textscales17);

            textscales17.put(FontSize.SMALL, 11F);
            textscales17.put(FontSize.NORMAL, 12F);
            textscales17.put(FontSize.LARGE, 13F);
            textscales17.put(FontSize.HUGE, 15F);

			HashMap textscales18 = new HashMap();
			scales.put(TextStyle.SMART_ADD_TEXT, textscales18);

            textscales18.put(FontSize.SMALL, 15.5F);
            textscales18.put(FontSize.NORMAL, 16.5F);
            textscales18.put(FontSize.LARGE, 17.5F);
            textscales18.put(FontSize.HUGE, 19.5F);

			HashMap textscales19 = new HashMap();
			scales.put(TextStyle.SMART_ADD_BUBBLES, textscales19);

            textscales19.put(FontSize.SMALL, 10F);
            textscales19.put(FontSize.NORMAL, 11F);
            textscales19.put(FontSize.LARGE, 12F);
            textscales19.put(FontSize.HUGE, 14F);

			HashMap textscales20 = new HashMap();
			scales.put(TextStyle.ACTION_CELL, textscales20);

            textscales20.put(FontSize.SMALL, 12.5F);
            textscales20.put(FontSize.NORMAL, 13.5F);
            textscales20.put(FontSize.LARGE, 14.5F);
            textscales20.put(FontSize.HUGE, 16.5F);

			HashMap textscales21 = new HashMap();
			scales.put(TextStyle.TASK_EDIT_INLINE, textscales21);

            textscales21.put(FontSize.SMALL, 15F);
            textscales21.put(FontSize.NORMAL, 16F);
            textscales21.put(FontSize.LARGE, 17F);
            textscales21.put(FontSize.HUGE, 19F);

			HashMap textscales22 = new HashMap();
			scales.put(TextStyle.STATS_NUMBER_TEXT, textscales22);

            // The largest sizes in the table, 19 to 23.
            textscales22.put(FontSize.SMALL, 19F);
            textscales22.put(FontSize.NORMAL, 20F);
            textscales22.put(FontSize.LARGE, 21F);
            textscales22.put(FontSize.HUGE, 23F);
		}

		// A style with no entry makes the first get return null, so this line then throws
		// NullPointerException; the Float is unboxed to the float result.
		return (Float) ((HashMap) scales.get(textStyle)).get(fontSize);

	}
}
