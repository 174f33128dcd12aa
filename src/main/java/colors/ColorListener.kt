package colors

/** Marks a screen that follows the app's colour settings; one listener type for the colors./color. names. */
interface ColorListener
