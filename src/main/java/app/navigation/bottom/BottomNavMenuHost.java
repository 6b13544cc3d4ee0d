/*
 * Declares a public interface that adds no members to its parent.
 */
package app.navigation.bottom;

import com.google.android.material.navigation.n;

public
interface BottomNavMenuHost extends n {}
