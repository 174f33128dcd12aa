package scroll

/** Told how far the date header has been scrolled, 0 (collapsed) to 1. */
interface ScrollListener {
    fun onScrollProgress(fraction: Float)
}
