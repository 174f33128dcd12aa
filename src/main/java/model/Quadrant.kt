package model

import todo.hbtyapp.plan.R

/** One of the four quadrants a todo's type (0..3) puts it in: its icon, name and colour. */
class Quadrant(val type: Int, val imageResId: Int, val label: CharSequence, val color: Int) {
    companion object {
        fun forType0() = Quadrant(0, R.drawable.ic_quadrant_1, "重要且紧急", 0xFFE5484D.toInt())
        fun forType1() = Quadrant(1, R.drawable.ic_quadrant_2, "紧急不重要", 0xFFF59E0B.toInt())
        fun forType2() = Quadrant(2, R.drawable.ic_quadrant_3, "不重要不紧急", 0xFF3D7BF7.toInt())
        fun forType3() = Quadrant(3, R.drawable.ic_quadrant_4, "重要不紧急", 0xFF22A06B.toInt())

        /** The quadrant of [type]; other values give type 0's. */
        fun forType(type: Int) = when (type) {
            1 -> forType1()
            2 -> forType2()
            3 -> forType3()
            else -> forType0()
        }
    }
}
