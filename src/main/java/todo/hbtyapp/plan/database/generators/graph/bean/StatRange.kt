package todo.hbtyapp.plan.database.generators.graph.bean

/** Totals of the todos planned in a date range; [percentage] is the finished share, 0..1. */
class StatRange(val count: Int, val unfinished: Int, val percentage: Float)
