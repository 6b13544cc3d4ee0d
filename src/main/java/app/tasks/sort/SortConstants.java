/*
 * Holds one shared AppDataSync instance, built with argument 14.
 */
package app.tasks.sort;

import app.tasks.AppDataSync;

public abstract class SortConstants {
   public static final AppDataSync comparator = new AppDataSync(14);
}
