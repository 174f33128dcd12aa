package hc

/** Dialog helper the focus settings and white-noise screens hold; they call nothing on it. */
class DialogHelper
