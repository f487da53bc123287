/*
 * A memberless class; tests expect CleanupTask kind 8 to accept it.
 */
package handles

class Handle
