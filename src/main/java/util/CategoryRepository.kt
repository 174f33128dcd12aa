package util

import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoCatBean

/** The user's categories, kept in the database; a new user starts with the default ones. */
object CategoryRepository {
    private val DEFAULT_NAMES = listOf("工作", "学习", "生活", "健康")

    fun getDefaultCategories(): List<TodoCatBean> =
        DEFAULT_NAMES.mapIndexed { i, name -> TodoCatBean("default_$i", name, null, i + 1) }

    fun getAll(): List<TodoCatBean> = TodolistDatabase.categories()

    /** Puts the default categories in place when there are none. */
    fun load() {
        if (TodolistDatabase.categories().isEmpty()) getDefaultCategories().forEach { TodolistDatabase.updateCategory(it) }
    }

    /** Removes every category (on sign-out). */
    fun clearAll() = TodolistDatabase.clearCategories()
}
