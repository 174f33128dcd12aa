package status

/** Marks a screen that follows the hide-done status. */
interface StatusListener
