/*
 * A memberless interface; callers pass an anonymous object implementing it.
 */
package callbacks

interface ScheduleCallback
