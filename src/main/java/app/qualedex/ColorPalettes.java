/*
 * Holds a fixed table of paired integer colors and a helper that makes a color opaque. Entries 7
 * to 12 repeat entries 1 to 6 with the two values swapped, and entries 19 to 24 do the same for
 * entries 13 to 18, so each pair also appears reversed.
 */
package app.qualedex;

import android.util.Pair;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;

public abstract class ColorPalettes {
	/**
	 * Read once when the class is initialized, so a later change to RTMApplication.instance isn't
	 * seen here.
	 */
	public static final RTMApplication app = RTMApplication.instance;
	public static final ArrayList<Pair<Integer, Integer>  > colorPairs = new ArrayList<Pair<Integer, Integer>  >();
	static {
		colorPairs.add( new Pair<>(-2693386 ,  -13402164) );
		colorPairs.add( new Pair<>(-2036481 ,  -14652161) );
		colorPairs.add( new Pair<>(-2104577 ,  -16777012) );
		colorPairs.add( new Pair<>(-2042375 ,  -11392605) );
		colorPairs.add( new Pair<>(-136716 ,  -8040607) );
		colorPairs.add( new Pair<>(-7197 ,  -3407872) );
		colorPairs.add( new Pair<>(-13402164 ,  -2693386) );
		colorPairs.add( new Pair<>(-14652161 ,  -2036481) );
		colorPairs.add( new Pair<>(-16777012 ,  -2104577) );
		colorPairs.add( new Pair<>(-11392605 ,  -2042375) );
		colorPairs.add( new Pair<>(-8040607 ,  -136716) );
		colorPairs.add( new Pair<>(-3407872 ,  -7197) );
		colorPairs.add( new Pair<>(-3871 ,  -1282048) );
		colorPairs.add( new Pair<>(-336717 ,  -5018368) );
		colorPairs.add( new Pair<>(-792653 ,  -5534976) );
		colorPairs.add( new Pair<>(-44 ,  -10263760) );
		colorPairs.add( new Pair<>(-2036779 ,  -9198783) );
		colorPairs.add( new Pair<>(-920084 ,  -16751053) );
		colorPairs.add( new Pair<>(-1282048 ,  -3871) );
		colorPairs.add( new Pair<>(-5018368 ,  -336717) );
		colorPairs.add( new Pair<>(-5534976 ,  -792653) );
		colorPairs.add( new Pair<>(-10263760 ,  -44) );
		colorPairs.add( new Pair<>(-9198783 ,  -2036779) );
		colorPairs.add( new Pair<>(-16751053 ,  -920084) );
	}

	/**
	 * A zero alpha byte becomes 0xff and any other is kept, so 0x00123456 becomes 0xff123456.
	 * Every value in colorPairs is negative, so its alpha byte is already nonzero.
	 */
	public static int toOpaque(final int color) {
		return (color & 0xff000000) != 0 ? color : color | 0xff << 24;
	}

}
