package board

interface TodoListCallbacks {
    fun onTaskChanged()
    fun showAchievement(color: Int, timing: Long, emote: Int)
}
