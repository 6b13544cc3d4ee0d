/*
 * Declares a public interface that inherits everything and adds nothing.
 */
package app.navigation.bottom;

import com.google.android.material.navigation.o;

public interface BottomNavViewHost extends o {}
