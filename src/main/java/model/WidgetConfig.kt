package model

import todo.hbtyapp.plan.R

/**
 * One widget's settings, kept in AppHolder: its look (style, background drawable, transparency in
 * percent, tabs, colour key), the countdown widget's todo date and repeat, and the lists' mode
 * (1 = today's todos, else all) and whether finished todos show.
 */
class WidgetConfig {
    var style: Int = 1
    var background: Int = R.drawable.widget_white_bg
    var colorKey: Int = R.color.widget_bg1
    var alphaLevel: Int = 0
    var styleTab: Int = 0
    var isLeftTabSelected: Boolean = true
    var repeat: Boolean = false
    var countdownTime: Long = 0
    var mode: Int = 1
    var showFinished: Boolean = true
}
