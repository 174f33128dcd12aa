/*
 * Holds the MainActivity it is made with; it has no other members.
 */
package helper

import todo.hbtyapp.plan.activity.todolist.MainActivity

class ViewHelper(val activity: MainActivity)
