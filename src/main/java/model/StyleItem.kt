package model

/** One style the style editor offers: its list thumbnail, its preview image and the widget's image. */
class StyleItem(val thumbnail: Int, val preview: Int, val image: Int)
