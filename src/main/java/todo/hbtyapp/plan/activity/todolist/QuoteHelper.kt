package todo.hbtyapp.plan.activity.todolist

import id.ActivityMianBinding

/** The main screen's parts that deep links reach; handed to DeepLinkHandler. */
class QuoteHelper(val activity: MainActivity, val binding: ActivityMianBinding)
