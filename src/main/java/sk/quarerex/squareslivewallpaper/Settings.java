/*
 * Holds the wallpaper's configuration as mutable static fields with built-in defaults, and init
 * overwrites them from shared preferences. Most numeric options are stored as strings, parsed by
 * getInt, and accepted only when the Settings2 flag at that string's position in a resource
 * entries array is true; otherwise the prior value stays. Boolean keys and a few numeric keys are
 * taken without any such check. Most lookups pass the field's current value as the default, so a
 * key missing from preferences usually leaves that field as it was.
 */
package sk.quarerex.squareslivewallpaper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import sk.quarerex.squareslivewallpaper.free.Settings2;

//sonar off
public class Settings {
    public static boolean SWITCH_COLORS_WHEN_SWITCHING_SIDE = true;

    public static boolean COLORS = true;

    public static boolean SWITCH_TEXTURE_WHEN_SWITCHING_SIDE = true;

    public static int PALETTE = 2;

    public static int FPS_INVERSE = 33;

    public static boolean RENDER_ONLY_WHEN_DIRTY = true;

    public static int SQUARES_HORIZONTAL = 9;

    public static boolean WATER = true;

    public static boolean TOUCH_FEEDBACK = true;

    public static int MILISECONDS_OF_ANIMATION = 400;

    public static int SQUARE_ROTATION_SPEED = 25;// how many degs it rotates per unit of ratio

    public static boolean RANDOM_SQUARE_ROTATIONS = true;

    public static boolean LIMIT_FPS = false;

    public static int BIB_ANIMATION_SPEED = 10;// how many degs it rotates per unit of ratio

    public static int ROTATE_RANDOM_SQUARE_AFTER_MILISECONDS = 2000;

    public static int WATER_ANIMATION_STEP_MS = 100;// how long must be the period between two steps

    public static boolean LAUNCHER_CONTROLS_TRANSITIONS = false;

    public static boolean RANDOM_ROTATIONS = true;

    public static boolean RANDOM_X_Y_ROTATIONS = true;

    public static boolean RANDOM_Z_ROTATIONS = true;

    public static int ROTATE_SQUARE_AROUND_X_Y_AFTER_MS = 1000;

    public static int ROTATE_SQUARE_AROUND_Z_AFTER_MS = 1200;

    public static int SPACE_SIZE = 5; // percent

    public static int BG_COLOR = Color.BLACK;

    public static int COLOR_MODE = 9;

    public static int COLOR_TRANSITION_STRENGTH = 5;

    public static boolean USE_OWN_THEME = false;

    public static void init(SharedPreferences prefs, Resources res) {
        int helpInt;

        // Each checked option follows the same steps: read into helpInt, then copy it to the field
        // only if the check passes, so a rejected value never reaches the shared static state.
        helpInt = getInt(prefs, "palette_number", PALETTE);
        // The stored number is used directly as an index into ColorPalettes.enabled, and the
        // palette switches only when that entry is true.
        if (ColorPalettes.enabled[helpInt]) {
            PALETTE = helpInt;
        }

        helpInt = getInt(prefs, "squares_horizontal", SQUARES_HORIZONTAL);
        // Example: if the stored value is 9 and "9" is the fourth string of
        // horizontal_squares_entries, ALLOWED_SQUARES_NUMS[3] decides whether 9 is taken.
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_SQUARES_NUMS,
                res.getStringArray(R.array.horizontal_squares_entries))) {
            SQUARES_HORIZONTAL = helpInt;
        }

        helpInt = getInt(prefs, "square_rotation_speed", SQUARE_ROTATION_SPEED);
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_ROTATION_SPEEDS,
                res.getStringArray(R.array.rotation_speed_entries))) {
            SQUARE_ROTATION_SPEED = helpInt;
        }

        helpInt = getInt(prefs, "transition_speed", MILISECONDS_OF_ANIMATION);
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_TRANSITION_SPEEDS,
                res.getStringArray(R.array.transition_speed_entries))) {
            MILISECONDS_OF_ANIMATION = helpInt;
        }

        TOUCH_FEEDBACK = prefs.getBoolean("touch_feedback", TOUCH_FEEDBACK);

        WATER = prefs.getBoolean("water", WATER);

        helpInt = getInt(prefs, "fps", FPS_INVERSE);
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_FPSS, res.getStringArray(R.array.fps_entries))) {
            FPS_INVERSE = helpInt;
        }

        LIMIT_FPS = prefs.getBoolean("limit_fps", LIMIT_FPS);

        // Unlike its neighbours, an unset key here resets the field to true instead of keeping its
        // current value.
        RANDOM_SQUARE_ROTATIONS = prefs.getBoolean("random_square", true);

        helpInt = getInt(prefs, "random_square_interval", ROTATE_RANDOM_SQUARE_AFTER_MILISECONDS);
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_INTERVAL_RANDOM_ROTATIONS,
                res.getStringArray(R.array.random_square_entries))) {
            ROTATE_RANDOM_SQUARE_AFTER_MILISECONDS = helpInt;
        }

        SWITCH_COLORS_WHEN_SWITCHING_SIDE = prefs.getBoolean("switch_colors", SWITCH_COLORS_WHEN_SWITCHING_SIDE);

        // The preference stores the opposite flag, so use_images true gives COLORS false; passing
        // !COLORS as the default keeps COLORS unchanged when the key is absent.
        COLORS = !prefs.getBoolean("use_images", !COLORS);

        // Taken as parsed with no allowed-list check, as are bg_color, color_mode and
        // color_transition_strength below.
        WATER_ANIMATION_STEP_MS = getInt(prefs, "water_step", WATER_ANIMATION_STEP_MS);

        LAUNCHER_CONTROLS_TRANSITIONS = prefs.getBoolean("launcher_transitions", LAUNCHER_CONTROLS_TRANSITIONS);

        RANDOM_ROTATIONS = prefs.getBoolean("random_rotations", RANDOM_ROTATIONS);

        RANDOM_X_Y_ROTATIONS = prefs.getBoolean("random_x_y_rotations", RANDOM_X_Y_ROTATIONS);

        RANDOM_Z_ROTATIONS = prefs.getBoolean("random_z_rotations", RANDOM_Z_ROTATIONS);

        helpInt = getInt(prefs, "rotate_x_y_after", ROTATE_SQUARE_AROUND_X_Y_AFTER_MS);
        // The X/Y and Z intervals reuse random_square_entries for position lookup but are gated by
        // their own allowed arrays.
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS,
                res.getStringArray(R.array.random_square_entries))) {
            ROTATE_SQUARE_AROUND_X_Y_AFTER_MS = helpInt;
        }

        helpInt = getInt(prefs, "rotate_z_after", ROTATE_SQUARE_AROUND_Z_AFTER_MS);
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS,
                res.getStringArray(R.array.random_square_entries))) {
            ROTATE_SQUARE_AROUND_Z_AFTER_MS = helpInt;
        }

        helpInt = getInt(prefs, "bib_speed", BIB_ANIMATION_SPEED);
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_COUPLE_ANIMATION_SPPEDS,
                res.getStringArray(R.array.bib_speed_entries))) {
            BIB_ANIMATION_SPEED = helpInt;
        }

        helpInt = getInt(prefs, "space", SPACE_SIZE);
        if (inList(Integer.toString(helpInt), Settings2.ALLOWED_SPACE_SIZES,
                res.getStringArray(R.array.space_entries))) {
            SPACE_SIZE = helpInt;
        }

        BG_COLOR = getInt(prefs, "bg_color", BG_COLOR);

        COLOR_MODE = getInt(prefs, "color_mode", COLOR_MODE);

        COLOR_TRANSITION_STRENGTH = getInt(prefs, "color_transition_strength", COLOR_TRANSITION_STRENGTH);

        // A literal false default means an unset key turns the own theme off even if it was on
        // before.
        USE_OWN_THEME = prefs.getBoolean("use_own_theme", false);

        // Keys own_color_1 to own_color_5 fill customPalette indices 0 to 4; an unset key stores
        // 0.
        for (int i = 1;i <= 5; i++) {
            ColorPalettes.customPalette[i-1] = getInt(prefs, "own_color_"+i, 0);
        }

    }

    /**
     * Treats values and bools as parallel arrays: the first entry equal to testedValue returns the
     * flag at the same index. A value absent from values returns false, so the caller keeps its
     * previous setting.
     */
    private static boolean inList(String testedValue, boolean[] bools, String[] values) {
        for(int j = 0; j < values.length; j++) {
            if (testedValue.equals(values[j])) {
                return bools[j];
            }
        }

        return false;
    }

    @SuppressWarnings("static-method")
    private static int getInt(SharedPreferences prefs, String key,
            int defaultValue) {
        // Preferences hold these numbers as strings, so the default is turned into a string for
        // the lookup and the result parsed back; a stored value that is not a decimal integer
        // makes Integer.parseInt throw NumberFormatException out of init.
        return Integer.parseInt(prefs.getString(key, Integer.toString(defaultValue)));
    }
}
