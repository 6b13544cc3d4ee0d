/*
 * Keeps screen density flags and pixel sizes in mutable static fields that the UI reads directly.
 * applyDisplayConfig sets the flags, text sizes and most sizes back to base values, then reads
 * DisplayMetrics and Configuration to set screenDensity, the density bucket flags and densityBias.
 * Only after that does it derive pixel sizes, because scaleIfNotMdpi, scaleToPx and scaleDpFloat
 * all read those values. Next it calls initLayoutSizes for sizes that follow the FontManager text
 * size, and last it scales the text sizes. Until applyDisplayConfig runs, fields keep their
 * initializers, many of them 0.
 */
package app.qualedex;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * Display density flags and dimensions in pixels, scaled for the current density.
 *
 * <p>{@link #applyDisplayConfig(Resources)} recomputes the values from the display metrics.
 */
/** @noinspection ALL*/
public abstract class DisplayDimens {

    // ═══════════════════════════════════════════════════════════════
    //  Density Configuration
    // ═══════════════════════════════════════════════════════════════

    public static float screenDensity = 1.0f;
    public static float densityBias = 0.5f;
    /**
     * 1 on ldpi; 2 on mdpi, hdpi and tvdpi; 4 on the xhdpi bucket or any densityDpi that matches
     * none of the flags.
     */
    public static int gridSpanCount = 2;
    public static boolean isLdpi = false;
    public static boolean isMdpi = true;
    public static boolean isHdpi = false;
    public static boolean isXhdpi = false;
    public static boolean isTvdpi = false;
    /**
     * True whenever the mdpi flag is false, including for unmatched densityDpi values; this flag
     * decides whether scaleIfNotMdpi multiplies.
     */
    public static boolean isNotMdpi = false;
    public static int screenWidthPx = 320;
    public static int screenHeightPx = 480;
    public static int imageTextSize = 12;
    public static int textSizeLarge = 22;
    public static int textSizeMedium = 18;
    public static int noteDateTextSize = 13;
    public static int noteTextSize = 16;
    public static int headerTextSize = 17;
    public static int textSizeTiny = 10;
    public static float fabSize = 60.0f;

    public static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * These defaults hold until applyDisplayConfig reads the configuration, and they remain if
     * reading smallestScreenWidthDp throws.
     */
    public static int smallestWidthDp = 240;
    public static int smallestWidthPx = 320;
    public static int gridColumnScale = 1;
    public static boolean isTablet7 = false;
    public static boolean isTablet = false;
    public static boolean hasDynamicColor = false;

    // ═══════════════════════════════════════════════════════════════
    //  Common DP Spacing Scale
    // ═══════════════════════════════════════════════════════════════

    /** 1dp */
    public static int dp1;

    /** 2dp */
    public static int dp2;

    /** 3dp */
    public static int dp3;

    /** 4dp */
    public static int dp4;

    /** 5dp */
    public static int dp5;

    /** 6dp */
    public static int dp6;

    /** 7dp */
    public static int dp7;

    /** 8dp */
    public static int dp8;

    /** 9dp */
    public static int dp9;

    /** 10dp */
    public static int dp10;

    public static int toolbarHeight;

    public static int itemPadding = 0;

    /**
     * 21dp
     */
    public static int iconSizeSmall;

    /** 29dp */
    public static int toolbarIconSize;

    public static int marginSmall = 0;

    public static int filterCellHeight = 0;

    public static int filterGroupHeaderHeight = 0;

    public static int filterCellCountWidth = 0;

    public static int cellHeight= 0;

    public static int dividerHeight = 0;

    public static int taskNameMargin = 0;

    public static int taskNameHeight = 0;

    public static int hairlineHeight = 0;

    public static int dueDateHeight = 0;

    public static int paddingSmall;
    public static int paddingXSmall;
    public static int paddingTiny = 0;

    public static float extraInset = 0;

    public static int iconMargin = 0;
    public static int iconPadding = 0;
    public static int iconInset = 0;
    public static int marginStart = 0;
    public static int spinnerPadding = 0;
    public static int cardPaddingXLarge = 0;
    public static int navIconSize = 0;
    public static int textSizeSmall = 14;
    public static int actionIconSize = 0;
    public static int paddingLarge = 0;
    public static int taskIconSize = 0;
    public static int checkboxMargin = 0;
    public static int checkboxSize = 0;
    public static int paddingMedium = 0;
    public static int listIconSize = 0;
    public static int borderWidth = 0;

    public static int taskCellInset = 0;

    public static int cardPaddingSmall = 0;

    public static int cardPaddingLarge = 0;

    public static int listPadding = 0;

    public static int cardPaddingTiny = 0;

    public static int filterGroupGap;

    public static int paddingXXSmall;

    public static float cornerRadius = 0;

    public static int elevationSmall = 0;

    public static int baselineOffset = 0;

    public static int dueDateWidth = 0;

    public static int gridRowHeight = 0;

    public static int gridGap = 0;

    public static int avatarSize = 64;

    public static int badgeSize = 0;

    public static int avatarMargin = 0;

    public static int sectionHeight;

    public static int sectionGap = 0;

    public static int cardPaddingMedium = 0;

    public static int tagBubbleHeight = 0;

    public static int taskCardHeight = 0;

    public static int noteContentHeight = 0;

    public static int noteTimestampHeight = 0;

    public static int editCellHeight = 0;

    public static int actionCellHeight = 0;

    public static int inlineEditHeight = 0;

    public static int rowInsetLarge = 0;

    public static int qualeDexTextHeight = 0;

    public static int qualeDexBubbleHeight = 0;

    public static int tinyGap = 0;

    public static int tileSize;

    public static int tileInset = 0;

    public static int fabMargin = 0;

    public static int strokeWidth = 0;

    public static int shadowSize = 0;

    /** Width of the sidebar column. */
    public static int headerHeight;

    /** Minimum height of the QuickAdd input. */
    public static int bubbleSize = 48;

    /** Screen size class from the configuration: 1 small, 2 normal, 3 large, 4 xlarge. */
    public static int layoutVersion = 0;

    /**
     * Reads the display metrics and configuration from {@code resources} and recomputes
     * the density flags and all derived dimensions.
     */
    public static void applyDisplayConfig(Resources resources) {
        // Reset to defaults
        screenDensity = 1;
        // Resetting first means repeated calls, such as after a configuration change, start from
        // the same base values, so the text sizes scaled at the end are never scaled twice.
        densityBias = 0.5f;
        gridSpanCount = 2;
        isLdpi = false;
        isMdpi = true;
        isHdpi = false;
        isXhdpi = false;
        isTvdpi = false;
        isNotMdpi = false;
        screenWidthPx = 320;
        screenHeightPx = 480;
        textSizeTiny = 10;
        imageTextSize = 12;
        textSizeLarge = 22;
        textSizeMedium = 18;
        noteDateTextSize = 13;
        noteTextSize = 16;
        headerTextSize = 17;
        textSizeSmall = 14;
        avatarSize = 64;

        fabSize = 60.0f;
        sdkVersion = Build.VERSION.SDK_INT;
        smallestWidthDp = 240;
        smallestWidthPx = 320;
        gridColumnScale = 1;
        isTablet7 = false;
        isTablet = false;
        hasDynamicColor = false;
        toolbarHeight = 0;
        itemPadding = 0;
        actionIconSize = 0;
        marginSmall = 0;
        filterCellHeight = 0;
        filterGroupHeaderHeight = 0;
        filterCellCountWidth = 0;
        taskNameMargin = 0;
        paddingXXSmall = 0;
        taskNameHeight = 0;
        hairlineHeight = 0;
        dueDateHeight = 0;
        iconMargin = 0;
        filterGroupGap = 0;
        rowInsetLarge = 0;
        sectionHeight = 0;
        sectionGap = 0;
        dueDateWidth = 0;
        cornerRadius = 0.0f;
        iconInset = 0;
        taskCardHeight = 0;
        noteContentHeight = 0;
        noteTimestampHeight = 0;
        avatarMargin = 0;
        tinyGap = 0;
        navIconSize = 0;
        cardPaddingXLarge = 0;
        qualeDexTextHeight = 0;
        qualeDexBubbleHeight = 0;
        elevationSmall = 0;
        listIconSize = 0;
        badgeSize = 0;
        checkboxSize = 0;
        checkboxMargin = 0;
        listPadding = 0;
        editCellHeight = 0;
        actionCellHeight = 0;
        inlineEditHeight = 0;
        gridGap = 0;
        dp1 = 0;
        dp2 = 0;
        dp3 = 0;
        dp4 = 0;
        dp5 = 0;
        dp6 = 0;
        dp7 = 0;
        dp8 = 0;
        dp9 = 0;
        dp10 = 0;
        toolbarIconSize = 0;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration cfg = resources.getConfiguration();

        screenWidthPx = metrics.widthPixels;
        screenHeightPx = metrics.heightPixels;
        screenDensity = metrics.density;

        // densityDpi is read by reflection. If that throws, the catch picks a bucket from the
        // density factor instead: 0.75 gives ldpi, 1.5 gives hdpi, 2 or more gives xhdpi and
        // exactly 1.0 gives mdpi, while isTvdpi stays false.
        try { Field f = DisplayMetrics.class.getField("densityDpi");
            // A dpi matching none of 120, 160, 213, 240, 320, 480 or 640, such as 280, leaves
            // every flag false, so that screen is scaled with bias 0.5 and gets four grid columns.
            int dpi = f.getInt(metrics); isLdpi = dpi == 120; isMdpi = dpi == 160; isHdpi = dpi == 240;
            isXhdpi = (dpi == 320 ||
                    dpi == 480 ||
                    dpi == 640); isTvdpi = dpi == 213;
        } catch (Exception densityDpiError) {
            // Fall back to the density factor
            if (screenDensity < 1.0f) {
                isXhdpi = false;
                isHdpi = false;
                isMdpi = false;
                isLdpi = true;
            } else if (screenDensity > 1.0f && screenDensity < 2.0f) {
                isXhdpi = false;
                isHdpi = true;
                isMdpi = false;
                isLdpi = false;
            } else if (screenDensity >= 2.0f) {
                isXhdpi = true;
                isHdpi = false;
                isMdpi = false;
                isLdpi = false;
            } else {
                isXhdpi = false;
                isHdpi = false;
                isMdpi = true;
                isLdpi = false;
            }
        }
        // Every density but mdpi gets scaled
        isNotMdpi = !isMdpi;

        // With bias 0.5, the int casts in scaleToPx and scaleIfNotMdpi round half up, e.g. 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5. Mdpi and xhdpi-bucket screens truncate instead.
        if (isMdpi || isXhdpi) densityBias = 0;
        if (isLdpi || isHdpi) {
            extraInset = 0.5f;
        }

        // API 13 and later read smallestScreenWidthDp by reflection and convert it to pixels; if
        // that throws, both smallest-width fields keep 240 and 320.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try { Field f = Configuration.class.getField("smallestScreenWidthDp");
                smallestWidthDp = f.getInt(cfg);
                if (isTvdpi) {
                    // A density between 1.33 and 1.34 is replaced by 1.333333, so 600dp gives
                    // round(799.9998 + 0.5) = 800 pixels, whatever small error the reported
                    // density has.
                    if (screenDensity > 1.33f && screenDensity < 1.34f) smallestWidthPx = Math.round(1.333333f * smallestWidthDp + densityBias); else smallestWidthPx = Math.round(smallestWidthDp * screenDensity + densityBias);
                } else {
                    smallestWidthPx = Math.round(smallestWidthDp * screenDensity + densityBias); }
            } catch (Exception ignored) {
            }
        } else {
            // Older releases use the shorter screen side instead; 480x800 pixels at density 1.5
            // gives 480 pixels and 320dp.
            smallestWidthPx = Math.min(screenWidthPx, screenHeightPx);
            smallestWidthDp = Math.round(smallestWidthPx / screenDensity);
        }

        // The non-short-circuit | gives the same result as || here, since both operands are plain
        // booleans.
        if (!isMdpi && !(isHdpi | isTvdpi)) {
            if (isLdpi) {
                gridSpanCount = 1;
            } else {
                gridSpanCount = 4;
            }
        } else {
            gridSpanCount = 2;
        }

        // ── System Bar Heights ──
        int statusBarHeightRes = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightRes > 0) {
            resources.getDimensionPixelSize(statusBarHeightRes);
        }

        layoutVersion = cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // ── Tablet detection ──
        isTablet7 = smallestWidthDp >= 768;
        // Only smallest width decides the tablet flags: 600dp sets just isTablet, and 768dp or
        // more sets both.
        isTablet = isTablet7 || smallestWidthDp >= 600;

        hasDynamicColor = sdkVersion >= Build.VERSION_CODES.LOLLIPOP;

        // Added once to gridRowHeight below: on mdpi 51 + 1 = 52 pixels, and at xhdpi density 2
        // with bias 0 it is 102 + 2 = 104.
        gridColumnScale = isXhdpi? 2 : 1;
        // On mdpi each dpN equals N, because scaleIfNotMdpi passes integers through unchanged.
        dp1 = scaleIfNotMdpi(1);
        dp2 = scaleIfNotMdpi(2);
        dp3 = scaleIfNotMdpi(3);
        dp4 = scaleIfNotMdpi(4);
        dp5 = scaleIfNotMdpi(5);
        dp6 = scaleIfNotMdpi(6);
        dp7 = scaleIfNotMdpi(7);
        dp8 = scaleIfNotMdpi(8);
        dp9 = scaleIfNotMdpi(9);
        dp10 = scaleIfNotMdpi(10);

        gridRowHeight = scaleIfNotMdpi(51) + gridColumnScale;
        iconSizeSmall = scaleIfNotMdpi(21);
        dividerHeight = scaleIfNotMdpi(11);
        cellHeight = scaleIfNotMdpi(56); Math.round(isNotMdpi ? 11.0f * screenDensity + extraInset : 11.0f);
        cardPaddingXLarge = scaleIfNotMdpi(48);
        navIconSize = scaleIfNotMdpi(45);
        itemPadding = scaleIfNotMdpi(48);
        actionIconSize = scaleIfNotMdpi(278);
        marginSmall = scaleIfNotMdpi(15);
        taskCellInset = scaleIfNotMdpi(1);
        // The field is reused: its 1dp value is subtracted from navIconSize, so on mdpi the result
        // is 45 - 1 = 44.
        taskCellInset = navIconSize - taskCellInset;
        filterCellCountWidth = scaleIfNotMdpi(13);
        iconPadding = scaleIfNotMdpi(27);
        paddingLarge = scaleIfNotMdpi(28);
        marginStart = marginSmall;
        spinnerPadding = scaleIfNotMdpi(11);
        // Unlike scaleIfNotMdpi, scaleToPx multiplies even on mdpi, where 15.5 truncates to 15.
        paddingMedium = scaleToPx(15.5f);
        paddingXSmall = scaleToPx(4.5f);
        paddingTiny = scaleToPx(7.5f);
        strokeWidth = scaleIfNotMdpi(31);
        iconMargin = scaleIfNotMdpi(3);
        filterGroupGap = scaleIfNotMdpi(7);
        cornerRadius = scaleDpFloat(3f);
        // At density 1.5 with bias 0.5, 1.5dp gives 2.25 + 0.5 = 2.75, which truncates to 2.
        hairlineHeight = scaleToPx(1.5f);
        paddingSmall = scaleToPx(5.5f);
        taskIconSize = scaleIfNotMdpi(9);
        rowInsetLarge = scaleIfNotMdpi(59);
        sectionHeight = scaleToPx(16.0f);
        // Built from two separately rounded values; on mdpi 59 - 16 = 43.
        sectionGap = rowInsetLarge - sectionHeight;
        int dueDateGap = scaleIfNotMdpi(7);
        // The 20dp and 7dp parts are truncated separately before adding, so the sum can differ by
        // a pixel from scaling 27dp in one step.
        dueDateWidth = scaleIfNotMdpi(20) + dueDateGap;
        iconInset = scaleToPx(4.5f);
        tinyGap = scaleIfNotMdpi(16);
        checkboxSize = scaleIfNotMdpi(28);
        checkboxMargin = scaleToPx(13.5f);
        listPadding = scaleIfNotMdpi(55);
        badgeSize = scaleIfNotMdpi(49);
        elevationSmall = scaleIfNotMdpi(21);
        // A base value only; initLayoutSizes, called below, overwrites listIconSize for every font
        // size except SMALL.
        listIconSize = dp1;
        editCellHeight = scaleIfNotMdpi(15);
        actionCellHeight = scaleToPx(13.5f);
        inlineEditHeight = scaleIfNotMdpi(16);
        gridGap = scaleIfNotMdpi(4);
        avatarMargin = scaleIfNotMdpi(43);
        // Section height minus 4dp; on mdpi 16 - 4 = 12.
        taskNameMargin = sectionHeight-scaleIfNotMdpi(4);
        paddingXXSmall = scaleToPx(3.5f);
        toolbarIconSize = scaleIfNotMdpi(29);
        cardPaddingSmall = scaleToPx(10.5f);
        // Adds half a pixel on top of the bias already added in scaleDpFloat. On mdpi 23.5 + 0 +
        // 0.5 = 24, and at density 1.5, 35.25 + 0.5 + 0.5 = 36.25 truncates to 36. initLayoutSizes
        // recomputes it the same way, then replaces it for HUGE, LARGE and SMALL.
        cardPaddingLarge = (int) (scaleDpFloat(23.5f) + 0.5f);
        tileSize = scaleIfNotMdpi(17);
        bubbleSize = scaleIfNotMdpi(48);
        headerHeight = scaleIfNotMdpi(278);
        shadowSize = scaleIfNotMdpi(5);
        cardPaddingMedium = scaleToPx(6.5f);
        borderWidth = scaleIfNotMdpi(2);
        tileInset = scaleIfNotMdpi(4);
        fabMargin = scaleIfNotMdpi(8);
        cardPaddingTiny = scaleIfNotMdpi(4);
        // initLayoutSizes runs next and replaces shadowSize for HUGE, LARGE and SMALL, so this
        // density-based value survives only for the remaining font size.
        if (isLdpi || isMdpi || isHdpi) {
            shadowSize = scaleIfNotMdpi(4); }
        // Must run after dp1 to dp4 and the density fields are set, because initLayoutSizes copies
        // dp1, dp2 or dp4 and scales with the current density.
        initLayoutSizes();
        // The text sizes were reset above, so each call scales them exactly once; at density 1.5,
        // 14 becomes 21.5, which truncates to 21.
        if (isNotMdpi) {
            avatarSize = scaleIfNotMdpi(avatarSize);
            textSizeSmall = scaleIfNotMdpi(textSizeSmall);
            imageTextSize = scaleIfNotMdpi(imageTextSize);
            textSizeLarge = scaleIfNotMdpi(textSizeLarge);
            textSizeMedium = scaleIfNotMdpi(textSizeMedium);
            noteDateTextSize = scaleIfNotMdpi(noteDateTextSize);
            noteTextSize = scaleIfNotMdpi(noteTextSize);
            headerTextSize = scaleIfNotMdpi(headerTextSize);
            textSizeTiny = scaleIfNotMdpi(textSizeTiny);

            // fabSize stays a float but receives the truncated int from scaleToPx; 60 at density
            // 1.5 gives 90.
            fabSize = scaleToPx(fabSize);
        }
    }

    /**
     * Returns the unrounded product plus densityBias, for callers that keep a float or do their
     * own rounding.
     */
    public static float scaleDpFloat(float f2) {
        return (f2 * screenDensity) + densityBias;
    }

    /**
     * Always multiplies, even on mdpi; at density 2 with bias 0, 4.5 gives 9.
     */
    public static int scaleToPx(float f2) {
        return (int) ((f2 * screenDensity) + densityBias);
    }

    /** Converts dp to pixels, except on mdpi where the value is returned unchanged. */
    public static int scaleIfNotMdpi(int dp) {
        return isNotMdpi ? (int) ((((float) dp) * screenDensity) + densityBias) : dp;
    }

    /** Like scaleIfNotMdpi, for fractional dp values. */
    public static float scaleFloatIfNotMdpi(float dp) {
        return isNotMdpi ? dp * screenDensity + densityBias : dp;
    }

    /** Recomputes the dimensions that depend on the text size setting. */
    public static void initLayoutSizes() {
        // Reads screenDensity, densityBias, isNotMdpi and dp1 to dp4 as applyDisplayConfig left
        // them, so calling this alone, for example after the font size changes, only gives correct
        // sizes once applyDisplayConfig has run.
        toolbarHeight = scaleIfNotMdpi(18);
        // Each height is a FontManager text size scaled to pixels; a size of 17 at density 2 with
        // bias 0 gives 34.
        filterCellHeight = scaleToPx(FontManager.getTextSize(TextStyle.FILTER_CELL));
        filterCellCountWidth = scaleToPx(FontManager.getTextSize(TextStyle.FILTER_CELL_COUNT));
        filterGroupHeaderHeight = scaleToPx(FontManager.getTextSize(TextStyle.FILTER_GROUP_HEADER));
        taskNameHeight = scaleToPx(FontManager.getTextSize(TextStyle.TASK_NAME));
        dueDateHeight = scaleToPx(FontManager.getTextSize(TextStyle.TASK_DUE_DATE));
        qualeDexTextHeight = scaleToPx(FontManager.getTextSize(TextStyle.SMART_ADD_TEXT));
        qualeDexBubbleHeight = scaleToPx(FontManager.getTextSize(TextStyle.SMART_ADD_BUBBLES));
        tagBubbleHeight = scaleToPx(FontManager.getTextSize(TextStyle.TAG_BUBBLES));
        taskCardHeight = scaleToPx(FontManager.getTextSize(TextStyle.TASK_CARD_DETAIL));
        editCellHeight = scaleToPx(FontManager.getTextSize(TextStyle.EDIT_CELL));
        actionCellHeight = scaleToPx(FontManager.getTextSize(TextStyle.ACTION_CELL));
        inlineEditHeight = scaleToPx(FontManager.getTextSize(TextStyle.TASK_EDIT_INLINE));
        noteContentHeight = scaleToPx(FontManager.getTextSize(TextStyle.NOTE_CELL_CONTENT));
        noteTimestampHeight = scaleToPx(FontManager.getTextSize(TextStyle.NOTE_CELL_TIMESTAMP));
        baselineOffset = scaleIfNotMdpi(1);
        cardPaddingLarge = (int) (0.5f + scaleDpFloat(23.5f));
        // Not every branch assigns every field. SMALL leaves iconInset, listIconSize and
        // elevationSmall as they were. The last branch keeps baselineOffset from above and leaves
        // shadowSize unchanged, so those fields carry their earlier values.
        if (FontManager.fontSize == FontSize.HUGE) {
            cardPaddingMedium = scaleToPx(8.5f);
            // 4.5dp minus 1dp, each truncated separately; on mdpi 4 - 1 = 3.
            iconInset = -scaleIfNotMdpi(1) + scaleToPx(4.5f);
            listIconSize = dp4;
            elevationSmall = scaleIfNotMdpi(24);
            // Negative dp values scale too; at density 1.5 with bias 0.5, -1.5 + 0.5 = -1.0 gives
            // -1.
            baselineOffset = scaleIfNotMdpi(-1);
            cardPaddingLarge = scaleIfNotMdpi(27);
            shadowSize = scaleIfNotMdpi(8);
        } else if (FontManager.fontSize == FontSize.LARGE) {
            cardPaddingMedium = scaleIfNotMdpi(7);
            iconInset = scaleToPx(4.5f);
            listIconSize = dp2;
            elevationSmall = scaleIfNotMdpi(22);
            // Half a dp: 0 on mdpi, and at density 1.5, 0.75 + 0.5 = 1.25 truncates to 1.
            baselineOffset = scaleToPx(0.5f);
            cardPaddingLarge = scaleToPx(24.5f);
            shadowSize = scaleIfNotMdpi(7);
        } else if (FontManager.fontSize == FontSize.SMALL) {
            cardPaddingMedium = scaleIfNotMdpi(6);
            baselineOffset = scaleIfNotMdpi(2);
            cardPaddingLarge = scaleIfNotMdpi(23);
            shadowSize = scaleIfNotMdpi(5);
        } else {
            cardPaddingMedium = scaleToPx(6.5f);
            iconInset = scaleToPx(4.5f);
            listIconSize = dp1;
            elevationSmall = scaleIfNotMdpi(21);
        }
    }

    public static int selectForSmallScreen(int smallVal, int largeVal) {
        // The test includes 320dp itself. Before applyDisplayConfig runs, smallestWidthDp is 240,
        // so smallVal is chosen.
        return smallestWidthDp <= 320 ? smallVal : largeVal;
    }
}
