/*
 * Resolves a semantic ThemeColor into a packed ARGB int for a numeric theme index, switches
 * AppCompat between forced night and forced day mode, and writes threshold-filtered Android log
 * lines under the "AppAuth" tag. applyTheme stores the chosen index in
 * Defaults.defaultOptions.logLevel, and colorFor reads it back, so every colorFor call follows the
 * last applyTheme call. Index 13 is the dark theme: applyTheme forces night mode for it and
 * themeFromName returns it for "dark" or a dark "system". resolveColor builds most colors from
 * surfaceColor, tintColor, ThemeColors helpers or recursive calls for other ThemeColor values. The
 * lazily created shared instance holds only the log threshold used by log and debug.
 */
package app.theme2;

import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import app.rtm.Defaults;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.ThemeColors;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

/**
 * Colors and theme switching live in static methods; an instance holds nothing but the log
 * threshold that log compares against.
 */
public final class ThemeManager {

    /**
     * Created by getInstance on first use; debug logs through whatever instance is stored here.
     */
    public static ThemeManager instance;
    /**
     * Minimum Android log priority that log will print; it is a log threshold and is separate from
     * the theme index kept in Defaults.defaultOptions.logLevel.
     */
    public int logLevel;

    /**
     * Uses the theme index last stored by applyTheme, so the result changes after a theme switch
     * without any change at the call site.
     */
    public static int colorFor(ThemeColor themeColor) {
        return resolveColor(themeColor, Defaults.defaultOptions.logLevel);
    }

    /**
     * Builds the instance through the two-argument constructor with type 0, which takes the
     * default branch and derives the threshold from Log.isLoggable. It is synchronized, so
     * concurrent first callers of this method share one instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager(0, false);
        }
        return instance;
    }

    /**
     * Returns true only when the application is non-null and its configuration reports night mode;
     * a null application counts as not dark.
     */
    public static boolean isDarkMode(RTMApplication rTMApplication) {
        // 48 is Configuration.UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES, so both "night no"
        // and "undefined" give false.
        if (rTMApplication == null || (rTMApplication.getResources().getConfiguration().uiMode & 48) != 32) {
            return false;
        }
        return true;
    }

    /**
     * Maps a priority code to the ThemeColor used to paint it; the match is exact and
     * case-sensitive, so "p1" or " P1" fall through to priorityNone.
     */
    public static ThemeColor priorityFor(String str) {
        // A null or empty code is checked before any equals call, so null never reaches them, and
        // it gets a different color from an unknown code.
        if (str == null || str.length() == 0) {
            return ThemeColor.cardNavigationBarBackground;
        }
        if (str.equals("P1")) {
            return ThemeColor.priorityHigh;
        }
        if (str.equals("P2")) {
            return ThemeColor.priorirtyMedium;
        }
        if (str.equals("P3")) {
            return ThemeColor.priorityLow;
        }
        // Any other non-empty string, such as "P4" or "N", lands here.
        return ThemeColor.priorityNone;
    }

    /**
     * Picks a color by the ThemeColor's enum position and the theme index i (0 is the default
     * theme, 13 is dark). Some branches call back into this method for another ThemeColor with the
     * same i, so a new delegation must not lead back to the starting color, or the recursion never
     * ends. A null themeColor throws on ordinal().
     */
    public static int resolveColor(ThemeColor themeColor, int i) {
        // The switch keys on ordinal(), not on the constant names, so inserting, removing or
        // reordering ThemeColor constants moves every case onto a different color.
        switch (themeColor.ordinal()) {
            // Ordinal 1 is simply the theme's surface color; for example i = 4 gives
            // surfaceColor(4) = -467330.
            case 1:
                return surfaceColor(i);
            case 2:
                // Many blocks below split themes into the same two groups, 1–6 plus 8 and 7 plus
                // 9–12, each group passing a different first argument to
                // ThemeColors.contrastWithAlpha; 13 and the rest (0 and out-of-range values) get
                // their own results.
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(1, 0.6f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(0, 0.6f);
                    // In this block the dark theme returns a fixed color instead of a contrast
                    // value.
                    case 13:
                        return -14407894;
                    // Reached for theme 0 and for any index outside 1–13.
                    default:
                        return -4204561;
                }
            case 3:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.1f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.1f);
                    case 13:
                        // For the dark theme this color copies the separator color; for example
                        // resolveColor(x, 13) with x at ordinal 3 returns
                        // resolveColor(ThemeColor.separator, 13).
                        return resolveColor(ThemeColor.separator, i);
                    default:
                        // Theme 0 and out-of-range indices use ThemeColors.alphaShifted instead of
                        // a contrast color.
                        return ThemeColors.alphaShifted(0.15f);
                }
            case 4:
                // Only themes 7, 9–12 and 13 are singled out here; themes 1–6, 8, 0 and any
                // out-of-range index all take the default branch.
                switch (i) {
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return -1;
                    case 13:
                        return ThemeColors.contrastWithAlpha(1, 0.85f);
                    default:
                        return -16777216;
                }
            // Ordinals 5, 6 and 9 return the same values for every theme index, so changing one of
            // them does not change the others.
            case 5:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.7f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.7f);
                    case 13:
                        return -16752449;
                    default:
                        return ThemeColors.alphaShifted(0.75f);
                }
            case 6:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.7f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.7f);
                    case 13:
                        return -16752449;
                    default:
                        return ThemeColors.alphaShifted(0.75f);
                }
            // Unlike the neighbouring blocks, the dark theme 13 joins the second group here and
            // shares its 0.08 contrast color.
            case 7:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.08f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        return ThemeColors.contrastWithAlpha(1, 0.08f);
                    default:
                        return ThemeColors.alphaShifted(0.08f);
                }
            // Themes 1–6 and 8 get one fixed color, while 7, 9–13 use a contrast color.
            case 8:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return -12828088;
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        return ThemeColors.contrastWithAlpha(1, 0.65f);
                    default:
                        // The default branch applies a 0.7 alpha factor to a fixed base color
                        // through ThemeColors.withAlpha, not to a theme-derived color.
                        return ThemeColors.withAlpha(-16777216, 0.7f);
                }
            case 9:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.7f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.7f);
                    case 13:
                        return -16752449;
                    default:
                        return ThemeColors.alphaShifted(0.75f);
                }
            // Only theme 0 gets the fixed color; every other index, 13 and out-of-range values
            // included, returns whatever filterIconTint resolves to for that index.
            case 10:
                if (i != 0) {
                    return resolveColor(ThemeColor.filterIconTint, i);
                }
                return -8869050;
            // A per-theme table with one distinct value for each index 1–13.
            case 11:
                switch (i) {
                    case 1:
                        return -328967;
                    case 2:
                        return -987399;
                    case 3:
                        return -4624;
                    case 4:
                        return -133671;
                    case 5:
                        return -1640729;
                    case 6:
                        return -1772335;
                    case 7:
                        return -1641743;
                    case 8:
                        return -1640454;
                    case 9:
                        return -1641479;
                    case 10:
                        return -1118995;
                    case 11:
                        return -1251354;
                    case 12:
                        return -1249811;
                    case 13:
                        return -15526375;
                    default:
                        // Theme 0 and any index outside 1–13 share this default.
                        return -1;
                }
            // All themes except 13 use the theme's tint; for i = 0 that is tintColor's default
            // branch, -16752449.
            case 12:
                if (i != 13) {
                    return tintColor(i);
                }
                return -13618635;
            // Only themes 4 and 9 get -16777216 here; every other index, 13 included, gets -1.
            case 13:
                if (i == 4 || i == 9) {
                    return -16777216;
                }
                return -1;
            // Outside the dark theme this color follows navigationBarTint, so a change there also
            // changes this one.
            case 14:
                if (i != 13) {
                    return resolveColor(ThemeColor.navigationBarTint, i);
                }
                return -16752449;
            case 15:
                if (i != 13) {
                    return resolveColor(ThemeColor.navigationBarBackground, i);
                }
                return resolveColor(ThemeColor.separator, i);
            case 16:
                if (i != 13) {
                    return resolveColor(ThemeColor.navigationBarTint, i);
                }
                return ThemeColors.contrastWithAlpha(1, 0.85f);
            // Themes 1–12 reuse the surface color, but theme 0 is handled by the default branch
            // and gets -16757351, not surfaceColor(0) = -2496779.
            case 17:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return surfaceColor(i);
                    case 13:
                        return -15526375;
                    default:
                        return -16757351;
                }
            // Every theme 1–12 shares one contrast color with alpha 0.2; 13 and 0 have fixed
            // values.
            case 18:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.2f);
                    case 13:
                        return -15526375;
                    default:
                        return -16757351;
                }
            // From here on most blocks follow one shape: one value for every non-dark index and a
            // separate value, often delegated, for 13.
            case 19:
                if (i != 13) {
                    return -2565928;
                }
                return -13881550;
            case 20:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.08f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.08f);
                    case 13:
                        return -15986926;
                    default:
                        return -16752449;
                }
            // Three outcomes: 0 gets -2668032, 13 gets -5948154, and every other index follows
            // statsSectionBackground.
            case 21:
                if (i != 0) {
                    if (i != 13) {
                        return resolveColor(ThemeColor.statsSectionBackground, i);
                    }
                    return -5948154;
                }
                return -2668032;
            // Ordinals 22, 23 and 24 share one block, so they always resolve to the same color.
            case 22:
            case 23:
            case 24:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return -16777216;
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.95f);
                    // The default covers both theme 0 and dark theme 13, each getting contrast
                    // alpha 0.83.
                    default:
                        return ThemeColors.contrastWithAlpha(1, 0.83f);
                }
            case 25:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.6f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.6f);
                    // Theme 0 and theme 13 share this default with alpha 0.5.
                    default:
                        return ThemeColors.contrastWithAlpha(1, 0.5f);
                }
            case 26:
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        return ThemeColors.contrastWithAlpha(0, 0.1f);
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return ThemeColors.contrastWithAlpha(1, 0.1f);
                    case 13:
                        return -15526375;
                    default:
                        // Theme 0 and out-of-range indices get this fixed value; 13 has its own.
                        return -15044410;
                }
            case 27:
                if (i != 13) {
                    return tintColor(i);
                }
                return -16752449;
            // Theme-independent: the same value for every index, dark included.
            case 28:
                return -3355444;
            case 29:
                if (i != 13) {
                    return -2496523;
                }
                return -14407894;
            case 30:
                if (i != 13) {
                    return -1118482;
                }
                return -15986926;
            // Non-dark themes get a fixed gray value; the dark theme follows secondaryLabel.
            case 31:
                if (i != 13) {
                    return -9210509;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 32:
                return tintColor(i);
            // Themes 0 and 1 get a fixed color; the others darken their tint by moving 20% of the
            // way toward -16777216, so i = 5 blends tintColor(5) = -10980001 with it at 0.2. Theme
            // 13 also goes through the blend, starting from tintColor(13) = -1.
            case 33:
                if (i == 0 || i == 1) {
                    return -16757351;
                }
                return ColorUtils.blendARGB(tintColor(i), -16777216, 0.2f);
            case 34:
                if (i != 13) {
                    return tintColor(i);
                }
                return resolveColor(ThemeColor.label, i);
            case 35:
                if (i != 13) {
                    return -16777216;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 36:
                if (i != 13) {
                    return -16777216;
                }
                return resolveColor(ThemeColor.label, i);
            case 37:
                if (i != 13) {
                    return -9605774;
                }
                return -16752449;
            case 38:
                if (i != 13) {
                    return -12958630;
                }
                return resolveColor(ThemeColor.tertiaryLabel, i);
            case 39:
                if (i != 13) {
                    return -16777216;
                }
                return ThemeColors.contrastWithAlpha(1, 0.85f);
            case 40:
                if (i != 13) {
                    return -2039584;
                }
                return -12105397;
            case 41:
                if (i != 13) {
                    return -1;
                }
                return -15526375;
            case 42:
                if (i != 13) {
                    return -10066330;
                }
                return resolveColor(ThemeColor.label, i);
            case 43:
                if (i != 13) {
                    return -921103;
                }
                return resolveColor(ThemeColor.tertiarySystemBackground, i);
            case 44:
                if (i != 13) {
                    return resolveColor(ThemeColor.taskMenuTint, i);
                }
                return -16752449;
            case 45:
                if (i != 13) {
                    return tintColor(i);
                }
                return resolveColor(ThemeColor.systemBlue, i);
            // Ordinals 46, 47 and 50 share one block and always match each other.
            case 46:
            case 47:
            case 50:
                if (i != 13) {
                    return -6710887;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 48:
                if (i != 13) {
                    return -16777216;
                }
                return -16752449;
            case 49:
                if (i != 13) {
                    return -13421773;
                }
                return resolveColor(ThemeColor.taskCellName, i);
            case 51:
                if (i != 13) {
                    return -16777216;
                }
                return resolveColor(ThemeColor.label, i);
            case 52:
                if (i != 13) {
                    return resolveColor(ThemeColor.link, i);
                }
                return resolveColor(ThemeColor.label, i);
            case 53:
                if (i != 13) {
                    return -11250604;
                }
                return resolveColor(ThemeColor.label, i);
            case 54:
                if (i != 13) {
                    return -9671566;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 55:
                if (i != 13) {
                    return -6710887;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 56:
                if (i != 13) {
                    return -11316397;
                }
                return resolveColor(ThemeColor.tertiaryLabel, i);
            case 57:
                if (i != 13) {
                    return -6710887;
                }
                return resolveColor(ThemeColor.tertiaryLabel, i);
            case 58:
                // Theme-independent constant.
                return -16752449;
            case 59:
                if (i != 13) {
                    return -1;
                }
                return resolveColor(ThemeColor.tertiarySystemGroupedBackground, i);
            case 60:
                if (i != 13) {
                    return -3618868;
                }
                return resolveColor(ThemeColor.separator, i);
            case 61:
                if (i != 13) {
                    return -657931;
                }
                return resolveColor(ThemeColor.secondarySystemGroupedBackground, i);
            case 62:
                if (i != 13) {
                    return -11250604;
                }
                return resolveColor(ThemeColor.label, i);
            case 63:
                if (i != 13) {
                    return -2500135;
                }
                return resolveColor(ThemeColor.tertiarySystemGroupedBackground, i);
            case 64:
                if (i != 13) {
                    return -11250604;
                }
                return -16752449;
            case 65:
                if (i != 13) {
                    return tintColor(i);
                }
                return -16752449;
            case 66:
                if (i != 13) {
                    return tintColor(i);
                }
                return -16752449;
            case 67:
                if (i != 13) {
                    return -16777216;
                }
                return resolveColor(ThemeColor.label, i);
            case 68:
                if (i != 13) {
                    return -11382190;
                }
                return resolveColor(ThemeColor.tertiaryLabel, i);
            case 69:
                if (i != 13) {
                    return -5066062;
                }
                return resolveColor(ThemeColor.quaternaryLabel, i);
            case 70:
                if (i != 13) {
                    return -1776412;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 71:
                if (i != 13) {
                    return ThemeColors.contrastWithAlpha(1, 0.75f);
                }
                return ThemeColors.contrastWithAlpha(0, 0.5f);
            case 72:
                if (i != 13) {
                    return -1;
                }
                return resolveColor(ThemeColor.secondarySystemGroupedBackground, i);
            case 73:
                if (i != 13) {
                    return -9145228;
                }
                return -1;
            case 74:
                if (i != 13) {
                    return tintColor(i);
                }
                return -16752449;
            case 75:
                if (i != 13) {
                    return -1;
                }
                return resolveColor(ThemeColor.secondarySystemGroupedBackground, i);
            case 76:
                if (i != 13) {
                    return -1118482;
                }
                return resolveColor(ThemeColor.tertiarySystemGroupedBackground, i);
            case 77:
                if (i != 13) {
                    return -11316397;
                }
                return -1;
            case 78:
                // Three outcomes: themes 0 and 1 get -4006669, 13 gets -16777216, and themes 2–12
                // get their surface color, such as surfaceColor(6) = -6038939 for i = 6.
                if (i == 0 || i == 1) {
                    return -4006669;
                }
                if (i != 13) {
                    return surfaceColor(i);
                }
                return -16777216;
            case 79:
                if (i != 13) {
                    return -1;
                }
                return -16777216;
            case 80:
                if (i != 13) {
                    return -4006669;
                }
                return -15986926;
            case 81:
                if (i != 13) {
                    return -16757351;
                }
                return -16184306;
            case 82:
                if (i != 13) {
                    return tintColor(i);
                }
                return -15986926;
            case 83:
                if (i != 13) {
                    return -16777216;
                }
                return -1;
            case 84:
                if (i != 13) {
                    return -10066330;
                }
                return -1;
            case 85:
                if (i != 13) {
                    return -11316397;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 86:
                if (i != 13) {
                    return -3618868;
                }
                return resolveColor(ThemeColor.separator, i);
            case 87:
                return -1;
            case 88:
                // Theme-independent contrast color with alpha 0.5.
                return ThemeColors.contrastWithAlpha(1, 0.5f);
            case 89:
                if (i != 13) {
                    return tintColor(i);
                }
                return -16752449;
            case 90:
                // Matches ordinal 78 for every index except 13, which returns -1 here.
                if (i == 0 || i == 1) {
                    return -4006669;
                }
                if (i != 13) {
                    return surfaceColor(i);
                }
                return -1;
            case 91:
                if (i != 13) {
                    return -394757;
                }
                return resolveColor(ThemeColor.editFormBackground, i);
            case 92:
                if (i != 13) {
                    return -2039584;
                }
                return resolveColor(ThemeColor.separator, i);
            case 93:
                if (i != 13) {
                    return -3618868;
                }
                return resolveColor(ThemeColor.separator, i);
            case 94:
                if (i != 13) {
                    return -2039584;
                }
                return ThemeColors.contrastWithAlpha(1, 0.15f);
            case 95:
                if (i != 13) {
                    return -10066330;
                }
                return ThemeColors.contrastWithAlpha(1, 0.9f);
            case 96:
                return -1;
            case 97:
                // Theme-independent: one fixed base color with a 0.5 alpha factor.
                return ThemeColors.withAlpha(-8421505, 0.5f);
            // Breaks out of the switch, so this ordinal returns the value at the end of the method
            // for every theme.
            case 98:
                break;
            // For theme 13 the break leaves the switch and the method ends with the final return.
            case 99:
                if (i != 13) {
                    return -10066330;
                }
                break;
            case 100:
                if (i != 13) {
                    return -4006669;
                }
                return -1;
            case 101:
                if (i != 13) {
                    return -4006669;
                }
                return -1;
            case 102:
                if (i != 13) {
                    return -4006669;
                }
                return ThemeColors.contrastWithAlpha(1, 0.5f);
            case 103:
                if (i != 13) {
                    return -11316397;
                }
                return -1;
            case 104:
                if (i != 13) {
                    return -11316397;
                }
                return -16777216;
            case 105:
                if (i != 13) {
                    return -11382190;
                }
                return -1;
            case 106:
                if (i != 13) {
                    return -4006669;
                }
                return -1;
            case 107:
                if (i != 13) {
                    return -4006669;
                }
                return -13882322;
            case 108:
                if (i != 13) {
                    return -16777216;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 109:
                if (i != 13) {
                    return -16752449;
                }
                return -1;
            case 110:
                if (i != 13) {
                    return -8355712;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 111:
                if (i != 13) {
                    return -16777216;
                }
                return resolveColor(ThemeColor.label, i);
            case 112:
                if (i != 13) {
                    return -16777216;
                }
                return resolveColor(ThemeColor.label, i);
            case 113:
                if (i != 13) {
                    return -2039584;
                }
                return -1;
            case 114:
                if (i != 13) {
                    return -14474461;
                }
                return -1;
            case 115:
                if (i != 13) {
                    return resolveColor(ThemeColor.navigationBarBackground, i);
                }
                return -15526375;
            case 116:
                if (i != 13) {
                    return resolveColor(ThemeColor.link, i);
                }
                return -16752449;
            case 117:
                if (i != 13) {
                    return -394757;
                }
                return resolveColor(ThemeColor.editFormBackground, i);
            case 118:
                if (i != 13) {
                    return -9408399;
                }
                return resolveColor(ThemeColor.secondaryLabel, i);
            case 119:
                if (i != 13) {
                    return -2039584;
                }
                return resolveColor(ThemeColor.separator, i);
            case 120:
                if (i != 13) {
                    return -1;
                }
                return -14935010;
            case 121:
                if (i != 13) {
                    return -1;
                }
                return ThemeColors.contrastWithAlpha(1, 0.85f);
            case 122:
                if (i != 13) {
                    return -16777216;
                }
                return -15986926;
            case 123:
                // Theme 13 is not special-cased here, so it gets surfaceColor(13) = -15986926.
                if (i == 0 || i == 1) {
                    return -4006669;
                }
                return surfaceColor(i);
            case 124:
                // Themes 0 and 1 get a fixed translucent value and 13 another; themes 2–12 take
                // their surface color at 0.75 alpha, so i = 3 gives withAlpha(surfaceColor(3) =
                // -15924, 0.75f).
                if (i == 0 || i == 1) {
                    return -1140850689;
                }
                if (i != 13) {
                    return ThemeColors.withAlpha(surfaceColor(i), 0.75f);
                }
                return -1157627904;
            case 125:
                if (i != 13) {
                    return -16777216;
                }
                return -1;
            case 126:
                if (i != 13) {
                    // Each of ordinals 126–129 returns one literal packed ARGB int for non-dark
                    // themes and another for 13, with no helper calls.
                    return -1724105661;
                }
                return -1712591883;
            case 127:
                if (i != 13) {
                    return 1279016003;
                }
                return 1290529781;
            case 128:
                if (i != 13) {
                    return 758922307;
                }
                return 770436085;
            case 129:
                if (i != 13) {
                    return 1228684355;
                }
                return -13487564;
            case 130:
                if (i != 13) {
                    return -1;
                }
                return -16777216;
            case 131:
                if (i != 13) {
                    return -855305;
                }
                return -16777216;
            case 132:
                if (i != 13) {
                    return -1;
                }
                return -13882322;
            case 133:
                if (i != 13) {
                    return -855305;
                }
                return -13882322;
            case 134:
                if (i != 13) {
                    return -1;
                }
                return -14935010;
            case 135:
                if (i != 13) {
                    return -16745729;
                }
                return -16087809;
            case 136:
                if (i != 13) {
                    return -1;
                }
                return -14935010;
            case 137:
                if (i != 13) {
                    return -1;
                }
                return -13882322;
            case 138:
                if (i != 13) {
                    return -16777216;
                }
                return -1;
            case 139:
                if (i != 13) {
                    return -4144960;
                }
                return -6774617;
            case 140:
                if (i != 13) {
                    return resolveColor(ThemeColor.cardNavigationBarBackground, i);
                }
                return -14935010;
            case 141:
                if (i != 13) {
                    return -13421773;
                }
                return -16752449;
            case 142:
                if (i != 13) {
                    return -2039584;
                }
                return -13157571;
            case 143:
                if (i != 13) {
                    return -16752449;
                }
                return -1;
            case 144:
                if (i != 13) {
                    return -8947849;
                }
                return -1;
            case 145:
                if (i != 13) {
                    return -1;
                }
                return -14935010;
            case 146:
                if (i != 13) {
                    return -9079435;
                }
                return -6774618;
            case 147:
                if (i != 13) {
                    return -7829368;
                }
                return -6774617;
            case 148:
                if (i != 13) {
                    return -633600;
                }
                return -14802652;
            case 149:
                if (i != 13) {
                    return -16752449;
                }
                return -14802652;
            case 150:
                if (i != 13) {
                    return -13264129;
                }
                return -14802652;
            case 151:
                if (i != 13) {
                    return -4737097;
                }
                return -14802652;
            case 152:
                if (i != 13) {
                    return -2039584;
                }
                return -12105397;
            case 153:
                if (i != 13) {
                    return -1;
                }
                return -13882322;
            // Ordinal 0 and any ordinal above 153 have no case and fall back to
            // ThemeColors.HIGHLIGHT_COLOR.
            default:
                return ThemeColors.HIGHLIGHT_COLOR;
        }
        // Reached only through the break statements of ordinal 98 (any theme) and ordinal 99
        // (theme 13).
        return -16752449;
    }

    /**
     * Switches the app's theme index and night mode; the new colors come from later colorFor calls
     * and from AppCompat's night-mode handling. The boolean only decides whether a
     * "AppThemeChanged" event is sent through RTMApplication.logEvent.
     */
    public static void applyTheme(int i, boolean z) {
        // This shared field holds the theme index that colorFor reads, even though it is named
        // logLevel.
        Defaults.defaultOptions.logLevel = i;
        // Passes 2 (AppCompatDelegate.MODE_NIGHT_YES) only for the dark theme 13; every other
        // index, 0 included, forces MODE_NIGHT_NO (1) and never follows the system setting.
        if (i == 13) {
            AppCompatDelegate.setDefaultNightMode(2);
        } else {
            AppCompatDelegate.setDefaultNightMode(1);
        }
        AppUtils.logVerbose("RTMTheme", "Setting theme to: " + i);
        if (z) {
            RTMApplication.logEvent(null, "AppThemeChanged");
        }
    }

    /**
     * Logs at priority 3 (Log.DEBUG) through the shared instance, so the message prints only when
     * that instance's threshold is 3 or lower.
     */
    public static void debug(String str, Object... objArr) {
        getInstance().log(3, null, str, objArr);
    }

    /**
     * Base surface color per theme: 13 and each of 1–12 have their own value, and 0 or any
     * out-of-range index gets the default.
     */
    public static int surfaceColor(int i) {
        // Checked before the switch, so 13 never reaches the default branch.
        if (i == 13) {
            return -15986926;
        }
        switch (i) {
            case 1:
                return -1710878;
            case 2:
                return -3357204;
            case 3:
                return -15924;
            case 4:
                return -467330;
            case 5:
                return -5447249;
            case 6:
                return -6038939;
            case 7:
                return -16680593;
            case 8:
                return -5446162;
            case 9:
                return -16742467;
            case 10:
                return -11716277;
            case 11:
                return -12776446;
            case 12:
                return -12498356;
            // Theme 0 and unknown indices, for example -1 or 14, share this value.
            default:
                return -2496779;
        }
    }

    /**
     * Accent color per theme for indices 2–13; callers such as the ordinal 33 block use it as the
     * start of a blend.
     */
    public static int tintColor(int i) {
        switch (i) {
            case 2:
                return -11585140;
            case 3:
                return -5081981;
            case 4:
                return -6978228;
            case 5:
                return -10980001;
            case 6:
                return -12686312;
            case 7:
                return -14188680;
            case 8:
                return -15492901;
            case 9:
                return -16730369;
            case 10:
                return -16777216;
            case 11:
                return -13760254;
            case 12:
                return -13413284;
            case 13:
                return -1;
            // Themes 0 and 1 have no case and both get this value, as does any index outside 0–13.
            default:
                return -16752449;
        }
    }

    /**
     * Sets the log threshold: type 2 sets it to 0, which lets log print every priority, and any
     * other type derives it from Log.isLoggable for the "AppAuth" tag. The boolean parameter is
     * never read.
     */
    public ThemeManager(int type, boolean unused) {
        switch (type) {
            // A threshold of 0 is at or below every Android priority (2–7), so the comparison in
            // log always passes.
            case 2:
                this.logLevel = 0;
                RTMApplication.instance.getString(R.string.THEME_CLASSIC);
                return;
            default:
                // Lowest priority that is still loggable for the "AppAuth" tag
                int level;
                // Starts at 7 (Log.ASSERT) and steps down while the tag is loggable. If it is
                // loggable at 7, 6, 5 and 4 but not at 3, the loop stops with level = 3. If it is
                // loggable at every level, it ends at 1.
                for (level = 7; level >= 2 && Log.isLoggable("AppAuth", level); level--) {
                }
                // The +1 turns the first non-loggable level into the lowest loggable one: level 3
                // gives threshold 4, level 1 gives 2, and if 7 itself is not loggable the
                // threshold is 8 and log never prints.
                this.logLevel = level + 1;
                return;
        }
    }

    /**
     * Sets the threshold directly, skipping the isLoggable probe.
     */
    public ThemeManager(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Turns a stored theme name into a theme index: 13 for dark, 0 otherwise. The boolean is
     * consulted only for "system", where it alone decides between dark and default. A null name
     * throws on equals.
     */
    public static int themeFromName(String str, boolean z) {
        boolean z2;
        if (str.equals("system")) {
            z2 = z;
        } else {
            // Any name other than "system" or "dark", "light" included, yields theme 0.
            z2 = str.equals("dark");
        }
        return z2 ? 13 : 0;
    }

    /**
     * Prints a message under the "AppAuth" tag at the given Android priority when it meets this
     * instance's threshold; formatting and stack-trace work happen only after the threshold check
     * passes.
     */
    public void log(int priority, Exception exc, String str, Object... objArr) {
        // Messages below the threshold are dropped before any formatting, so filtered calls cost
        // little.
        if (this.logLevel <= priority) {
            // With no arguments the string is printed as given, so a literal '%' without arguments
            // does not make String.format throw.
            if (objArr.length >= 1) {
                str = String.format(str, objArr);
            }
            // The stack trace goes on its own line after the message, in the same log entry.
            if (exc != null) {
                StringBuilder builder = new StringBuilder().append(str).append("\n");
                builder.append(Log.getStackTraceString(exc));
                str = builder.toString();
            }
            // Log.println takes the priority as given, so values outside 2–7 reach Android
            // unchanged once they pass the threshold.
            Log.println(priority, "AppAuth", str);
        }
    }
}
