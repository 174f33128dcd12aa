package todo.hbtyapp.plan.activity.dialog

/** The full-screen loading dialog under the names its callers give it: one-tap sign-in, sign-out and sync. */
typealias LoginDialog = LoadingDialogFragment
typealias LogoutProgressDialog = LoadingDialogFragment
typealias SyncProgressDialog = LoadingDialogFragment
