/*
 * Orders to-dos by their sort field, highest first; equal values compare as 0.
 */
package todo.hbtyapp.plan.activity.dialog

import todo.hbtyapp.plan.database.bean.TodoBean

/**
 * 排序比较器：按照 Sort 字段降序排列
 */
class TodoSortComparator : Comparator<TodoBean> {
    override fun compare(a: TodoBean, b: TodoBean): Int =
        b.sort.compareTo(a.sort)
}
