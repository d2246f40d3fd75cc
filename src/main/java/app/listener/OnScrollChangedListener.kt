package app.listener

/**
 * Reports scroll distances, horizontal first, then vertical.
 */
interface OnScrollChangedListener {
    /**
     * onScroll
     * @param l 水平滚动距离
     * @param t 垂直滚动距离
     */
    fun onScrollChanged(l: Int, t: Int)
}
