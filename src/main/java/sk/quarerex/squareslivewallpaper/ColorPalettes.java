/*
 * Holds the fixed color data the palette preference offers: a table of palettes, each an array of
 * ARGB color ints, and a parallel enabled flag for each palette. Both tables are indexed by
 * palette position, which is also the value ColorPaletteListPreference stores, so the row marked
 * 07 in one belongs to the row marked 07 in the other, and both run from 00 to 70. Colors appear
 * in three equal forms: Color.rgb calls, 0xff-prefixed hex literals with full alpha, and negative
 * decimal literals, which are the same packed ints read as signed values. The arrays are final,
 * but their elements can still be reassigned.
 */
package sk.quarerex.squareslivewallpaper;

import android.graphics.Color;

/**
 * All members are static and read through the class name. The list preference gives each row whose
 * enabled flag is false the label "PRO only" and each enabled row an empty label. Every row still
 * gets a value, because the entry values are built from the length of palettes rather than from
 * the flags.
 */
public class ColorPalettes {

	/**
	 * Five Integer slots for a user-defined palette. Java starts them all as null, so each must be
	 * assigned before it is read, since unboxing a null element throws NullPointerException. Its
	 * length is fixed at five, unlike the rows of palettes, which range from one color in row 67
	 * to thirty in row 59. It uses Integer rather than int, like palettes, so rows of either can
	 * be handled as Integer[].
	 */
	public static final Integer customPalette[] = new Integer[5];

	// Palettes that are not enabled are offered as "PRO only"
	public static final boolean[] enabled = new boolean[] {
		true,  // 00
		true,  // 01
		true,  // 02
		false, // 03
		false, // 04
		false, // 05
		true,  // 06
		true,  // 07
		true,  // 08
		false, // 09
		false, // 10
		true,  // 11
		true,  // 12
		true,  // 13
		true,  // 14
		true,  // 15
		true,  // 16
		true,  // 17
		true,  // 18
		true,  // 19
		true,  // 20
		true,  // 21
		true,  // 22
		true,  // 23
		false, // 24
		false, // 25
		false, // 26
		false, // 27
		false, // 28
		false, // 29
		true,  // 30
		true,  // 31
		true,  // 32
		true,  // 33
		true,  // 34
		true,  // 35
		true,  // 36
		true,  // 37
		true,  // 38
		true,  // 39
		false, // 40
		true,  // 41
		true,  // 42
		false, // 43
		false, // 44
		false, // 45
		false, // 46
		true,  // 47
		false, // 48
		false, // 49
		true,  // 50
		true,  // 51
		true,  // 52
		true,  // 53
		true,  // 54
		true,  // 55
		false, // 56
		true,  // 57
		false, // 58
		false, // 59
		true,  // 60
		true,  // 61
		true,  // 62
		true,  // 63
		true,  // 64
		true,  // 65
		true,  // 66
		true,  // 67
		true,  // 68
		false, // 69
		true   // 70
	};
	
	/**
	 * Each row is one palette. Rows differ in length, so code must use each row's own length
	 * rather than a fixed count. Row order is the stored preference value, so inserting or
	 * removing a row shifts the saved choice for every later palette and must be matched by the
	 * same change to enabled. Many rows share colors: 22 and 23 differ only in their last
	 * Color.rgb, (250, 250, 250) against (233, 233, 233), as do 24 and 25, 34 and 35, and so on.
	 * Rows 60 to 64 repeat -196867 around a single changing color.
	 */
	public static final Integer palettes[][] = new Integer[][] {
		{Color.rgb(100, 100, 100), Color.rgb(160, 160, 160)}, // 00
		{Color.rgb(100, 100, 100), Color.rgb(120, 120, 120), 
			Color.rgb(140, 140, 140), Color.rgb(160, 160, 160)}, // 01
		{0xff555555, 0xff666666, 0xff777777, 
			0xff888888, 0xff999999, 0xffAAAAAA},             // 02
		{0xff444444, 0xff555555, 0xff666666, 
			0xff777777, 0xff888888, 0xff999999, 
			0xffAAAAAA, 0xffBBBBBB},                         // 03
		{0xff333333, 0xff444444, 0xff555555, 
			0xff666666, 0xff777777, 0xff888888, 
			0xff999999, 0xffAAAAAA, 0xffBBBBBB, 
			0xffCCCCCC},                                     // 04
		{0xff222222, 0xff333333, 0xff444444, 
			0xff555555, 0xff666666, 0xff777777, 
			0xff888888, 0xff999999, 0xffAAAAAA, 
			0xffBBBBBB, 0xffCCCCCC, 0xffDDDDDD},             // 05
		{-7148544, -8474324, -10512128, -5245635, -4000402}, // 06
		{-9706496, -9983189, -12151808, -7146948, -5508499}, // 07
		{-5115648, -7228115, -9200384, -3672002, -2819984}, // 08
		{-16068864, -13788377, -16284160, -12392646, -9509016}, // 09
		{-7148544, -9706496, -5115648, -3672002, -2819984, 
			-5245635, -4000402, -7146948, -5508499},         // 10
		{-7148544, -8474324, -10512128, -9706496, -9983189, 
			-12151808, -5115648, -7228115, -9200384},        // 11
		{Color.rgb(46, 139, 87), Color.rgb(178, 236, 93), 
			Color.rgb(141, 182, 0), Color.rgb(3, 192, 60),
			Color.rgb(23, 114, 69), Color.rgb(158, 253, 56), 
			Color.rgb(41, 171, 135), Color.rgb(42, 128, 0),
			Color.rgb(1, 121, 110), Color.rgb(118, 255, 122)}, // 12
		{-7148544, -8474324, -10512128, -5245635, -4000402, 
			-9706496, -9983189, -12151808, -7146948, -5508499,
			-5115648, -7228115, -9200384, -3672002, -2819984}, // 13
		{-11008, -4217040, -5862912, -8384, -6029},          // 14
		{-8384, -17613, -30720, -28672, -20992},             // 15
		{-8384, -17613, -39390, -30720, -3390464},           // 16
		{-45312, -4235984, -5884928, -33984, -24973},        // 17
		{-8845142, -10214273, -11664786, -5882668, -5020204}, // 18
		{-12708945, -12309629, -14416270, -9484329, -7639337}, // 19
		{-16031835, -14330757, -16499605, -12611630, -10051118}, // 20
		{Color.rgb(190, 214, 97), Color.rgb(137, 232, 148), 
			Color.rgb(120, 213, 227), Color.rgb(122, 245, 245),
			Color.rgb(52, 221, 221), Color.rgb(147, 226, 213)}, // 21
		{Color.rgb(40, 183, 141), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(250, 250, 250)}, // 22
		{Color.rgb(40, 183, 141), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(233, 233, 233)}, // 23
		{Color.rgb(183, 40, 40), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(250, 250, 250)}, // 24
		{Color.rgb(183, 40, 40), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(233, 233, 233)}, // 25
		{Color.rgb(183, 141, 40), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(250, 250, 250)}, // 26
		{Color.rgb(183, 141, 40), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(233, 233, 233)}, // 27
		{Color.rgb(183, 40, 141), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(250, 250, 250)}, // 28
		{Color.rgb(183, 40, 141), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(233, 233, 233)}, // 29
		{Color.rgb(40, 141, 183), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(250, 250, 250)}, // 30
		{Color.rgb(40, 141, 183), Color.rgb(36, 55, 67), 
			Color.rgb(138, 148, 155), Color.rgb(233, 233, 233)}, // 31
		{Color.rgb(102, 102, 51), Color.rgb(204, 204, 153), 
			Color.rgb(200, 200, 200), Color.rgb(153, 0, 51)}, // 32
		{Color.rgb(146, 205, 0), Color.rgb(255, 207, 121), 
			Color.rgb(229, 228, 215), Color.rgb(44, 103, 0)}, // 33
		{Color.rgb(72, 64, 67), Color.rgb(110, 101, 104), 
			Color.rgb(234, 211, 168), Color.rgb(210, 54, 65),
			Color.rgb(255, 255, 255)},                       // 34
		{Color.rgb(72, 64, 67), Color.rgb(110, 101, 104), 
			Color.rgb(234, 211, 168), Color.rgb(210, 54, 65),
			Color.rgb(233, 233, 233)},                       // 35
		{Color.rgb(236, 227, 223), Color.rgb(242, 190, 167), 
			Color.rgb(244, 166, 149), Color.rgb(191, 155, 139),
			Color.rgb(140, 133, 130)},                       // 36
		{Color.rgb(45, 20, 49), Color.rgb(121, 59, 108), 
			Color.rgb(139, 72, 125), Color.rgb(242, 182, 158),
			Color.rgb(236, 134, 122)},                       // 37
		{Color.rgb(200, 200, 0), Color.rgb(200, 0, 200), 
			Color.rgb(0, 200, 200)},                         // 38
		{Color.rgb(0, 0, 200), Color.rgb(0, 200, 0), 
			Color.rgb(200, 0, 0)},                           // 39
		{-13421773, -13312, -10053274, -6737050},            // 40
		{Color.rgb(221, 34, 5), Color.rgb(252, 147, 128), 
			Color.rgb(253, 255, 0), Color.rgb(255, 231, 20),
			Color.rgb(97, 158, 12)},                         // 41
		{Color.rgb(166, 19, 73), Color.rgb(246, 64, 54), 
			Color.rgb(220, 176, 83), Color.rgb(228, 170, 116),
			Color.rgb(14, 151, 201)},                        // 42
		{-1554305, -15124630, -600739, -7021840, -131587},   // 43
		{-1554305, -15124630, -600739, -7021840, -986896},   // 44
		{-1479325, -8402273, -738704, -8011275, -11896676, 
			-196867},                                        // 45
		{-1479325, -8402273, -738704, -8011275, -11896676, 
			-986383},                                        // 46
		{-1097877, -1188405, -2128601, -13889008, -2542553}, // 47
		{-15490613, -9270096, -4024650, -1345626, -1950336, 
			-1},                                             // 48
		{-15490613, -9270096, -4024650, -1345626, -1950336, 
			-1118482},                                       // 49
		{-1780317, -3644568, -10544852, -9467271, -1710376, 
			-12441549},                                      // 50
		{-23808, -13411686, -4015719, -2765912, -2436686, 
			-1184810},                                       // 51
		{Color.rgb(9, 112, 84), Color.rgb(255, 222, 0), 
			Color.rgb(101, 153, 255), Color.rgb(255, 153, 0)}, // 52
		{Color.rgb(200, 200, 50), Color.rgb(200, 50, 200), 
			Color.rgb(50, 200, 200), Color.rgb(50, 50, 200), 
			Color.rgb(50, 200, 50), Color.rgb(200, 50, 50)}, // 53
		{-13388315, -5609780, -6697984, -17613, -48060},     // 54
		{-16737844, -6736948, -10053376, -30720, -3407872},  // 55
		{-13388315, -5609780, -6697984, -17613, -48060, 
			-8384},                                          // 56
		{-13388315, -5609780, -6697984, -17613, -48060, 
			-16737844, -6736948, -10053376, -30720, -3407872}, // 57
		{-45312, -33984, -24973, -11008, -8384, -6029, 
			-8845142, -10214273, -11664786, -5882668, -5020204,
			-16031835, -12611630, -10051118, -12708945, -9484329, 
			-7639337, -16068864, -12392646, -9509016},       // 58
		{-45312, -4235984, -5884928, -33984, -24973, -11008, 
			-4217040, -5862912, -8384, -6029, -8845142,
			-10214273, -11664786, -5882668, -5020204, -16031835, 
			-14330757, -16499605, -12611630, -10051118,
			-12708945, -12309629, -14416270, -9484329, -7639337, 
			-16068864, -13788377, -16284160, -12392646,
			-9509016},                                       // 59
		{-196867, -196867, -3407872, -196867, -196867, 
			-3407872, -196867},                              // 60
		{-196867, -196867, -3407872, -196867, -196867, 
			-15658735, -196867},                             // 61
		{-196867, -196867, -15412992, -196867, -196867, 
			-15412992, -196867},                             // 62
		{-196867, -196867, -14940302, -196867, -196867, 
			-14940302, -196867},                             // 63
		{-196867, -196867, -15658735, -196867, -196867, 
			-15658735, -196867},                             // 64
		{-16732316, -28160, -1834939, -16747967},            // 65
		{-14671840, -14211289, -13619152, -13158601, 
			-12566464, -12105913},                           // 66
		{-14671840},                                         // 67
		{-14671840, -14211289, -13619152, -13158601, 
			-12566464, -12105913, -13369600},                // 68
		{-14671840, -14211289, -13619152, -13158601, 
			-12566464, -12105913, -256},                     // 69
		{-14671840, -14211289, -13619152, -13158601, 
			-12566464, -12105913, -16763905},                // 70
	};

}
