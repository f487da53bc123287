/*
 * Holds one optional action; tests expect CleanupTask kind 3 to run and clear it.
 */
package ui

class PendingRunner {
    var pending: Runnable? = null
}
