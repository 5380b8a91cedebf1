/*
 * Holds fixed limits and lookup tables that say which index values of each option are permitted.
 * Each table is a boolean array whose length bounds the valid indices. Every entry starts false by
 * Java default, and the static initializer sets the chosen indices to true when the class is first
 * initialized. A value is checked by reading the matching array at that index, and an index at or
 * past the length throws ArrayIndexOutOfBoundsException. The array references are final but their
 * elements are not, so any code can still change them at run time.
 */
package sk.quarerex.squareslivewallpaper.free;

public class Settings2
{
	/**
	 * A compile-time constant, so it is inlined into every class that reads it, and changing it
	 * means recompiling those readers.
	 */
	public static final int MAX_PICTURES= 3;
	
	/**
	 * Length 11 allows indices 0 to 10, but only 2 through 7 are set true below, so 0, 1, 8, 9 and
	 * 10 read false.
	 */
	public static final boolean ALLOWED_SQUARES_NUMS[]=new boolean[11];
	public static final boolean ALLOWED_ROTATION_SPEEDS[]=new boolean[10];
	public static final boolean ALLOWED_TRANSITION_SPEEDS[]=new boolean[10];
	/**
	 * Each of the three interval tables has length 16 (indices 0 to 15), and each has its own
	 * gaps.
	 */
	public static final boolean ALLOWED_INTERVAL_RANDOM_ROTATIONS[]=new boolean[16];
	public static final boolean ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[]=new boolean[16];
	public static final boolean ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[]=new boolean[16];
	/**
	 * Index 0 stays false, 1 through 9 and 12 are true, and 10 and 11 stay false.
	 */
	public static final boolean ALLOWED_COUPLE_ANIMATION_SPPEDS[]=new boolean[13];
	public static final boolean ALLOWED_FPSS[]=new boolean[12];
	public static final boolean ALLOWED_SPACE_SIZES[]=new boolean[11];
	public static final boolean ALLOWED_COLOR_TRANSITIONS[]=new boolean[10];
	public static final boolean ALLOWED_COLOR_TRANSITION_STRENGTHS[]=new boolean[10];
	
	/**
	 * A single count rather than a per-index table.
	 */
	public static final int ALLOWED_OWN_COLORS= 5;
	
	// Marks which option values (by index) are enabled.
	static
	{
		// Runs once during class initialization, so these entries are set before any reader can
		// see the arrays.
		ALLOWED_SQUARES_NUMS[2]= true;
		ALLOWED_SQUARES_NUMS[3]= true;
		ALLOWED_SQUARES_NUMS[4]= true;
		ALLOWED_SQUARES_NUMS[5]= true;
		ALLOWED_SQUARES_NUMS[6]= true;
		ALLOWED_SQUARES_NUMS[7]= true;
		
		ALLOWED_ROTATION_SPEEDS[2]= true;
		ALLOWED_ROTATION_SPEEDS[3]= true;
		ALLOWED_ROTATION_SPEEDS[4]= true;
		ALLOWED_ROTATION_SPEEDS[5]= true;
		ALLOWED_ROTATION_SPEEDS[6]= true;
		ALLOWED_ROTATION_SPEEDS[7]= true;
		
		ALLOWED_TRANSITION_SPEEDS[2]= true;
		ALLOWED_TRANSITION_SPEEDS[3]= true;
		ALLOWED_TRANSITION_SPEEDS[4]= true;
		ALLOWED_TRANSITION_SPEEDS[5]= true;
		ALLOWED_TRANSITION_SPEEDS[6]= true;
		ALLOWED_TRANSITION_SPEEDS[7]= true;
		
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[2]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[3]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[4]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[5]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[6]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[7]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[8]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[9]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[11]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[13]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[14]= true;
		ALLOWED_INTERVAL_RANDOM_ROTATIONS[15]= true;
		
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[2]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[3]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[4]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[5]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[6]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[8]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[10]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[13]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[14]= true;
		ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS[15]= true;
		
		// This table's first true index is 5, so indices 0 to 4 read false.
		ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[5]= true;
		ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[8]= true;
		ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[9]= true;
		ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[11]= true;
		ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[13]= true;
		ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[14]= true;
		ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS[15]= true;
		
		ALLOWED_COUPLE_ANIMATION_SPPEDS[1]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[2]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[3]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[4]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[5]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[6]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[7]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[8]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[9]= true;
		ALLOWED_COUPLE_ANIMATION_SPPEDS[12]= true;
		
		ALLOWED_FPSS[2]= true;
		ALLOWED_FPSS[3]= true;
		ALLOWED_FPSS[4]= true;
		ALLOWED_FPSS[5]= true;
		ALLOWED_FPSS[6]= true;
		ALLOWED_FPSS[7]= true;
		ALLOWED_FPSS[8]= true;
		ALLOWED_FPSS[9]= true;
		ALLOWED_FPSS[10]= true;
		ALLOWED_FPSS[11]= true;
		
		// Unlike the tables above, this one and the two color tables allow index 0.
		ALLOWED_SPACE_SIZES[0]= true;
		ALLOWED_SPACE_SIZES[1]= true;
		ALLOWED_SPACE_SIZES[2]= true;
		ALLOWED_SPACE_SIZES[3]= true;
		ALLOWED_SPACE_SIZES[4]= true;
		ALLOWED_SPACE_SIZES[5]= true;
		ALLOWED_SPACE_SIZES[6]= true;
		ALLOWED_SPACE_SIZES[8]= true;
		ALLOWED_SPACE_SIZES[10]= true;
		
		ALLOWED_COLOR_TRANSITIONS[0]= true;
		ALLOWED_COLOR_TRANSITIONS[1]= true;
		ALLOWED_COLOR_TRANSITIONS[2]= true;
		// Index 3 is skipped, and so is 6 below, so both read false.
		ALLOWED_COLOR_TRANSITIONS[4]= true;
		ALLOWED_COLOR_TRANSITIONS[5]= true;
		ALLOWED_COLOR_TRANSITIONS[7]= true;
		ALLOWED_COLOR_TRANSITIONS[8]= true;
		ALLOWED_COLOR_TRANSITIONS[9]= true;
		
		ALLOWED_COLOR_TRANSITION_STRENGTHS[0]= true;
		ALLOWED_COLOR_TRANSITION_STRENGTHS[1]= true;
		ALLOWED_COLOR_TRANSITION_STRENGTHS[2]= true;
		// Here the gaps are index 3 and index 5.
		ALLOWED_COLOR_TRANSITION_STRENGTHS[4]= true;
		ALLOWED_COLOR_TRANSITION_STRENGTHS[6]= true;
		ALLOWED_COLOR_TRANSITION_STRENGTHS[7]= true;
		ALLOWED_COLOR_TRANSITION_STRENGTHS[8]= true;
		ALLOWED_COLOR_TRANSITION_STRENGTHS[9]= true;
	}
}
