package todo.hbtyapp.plan.network.entities.responses

/** The VIP state as the pay service answers it: isVip "0" is not VIP. */
data class UserResponse(val code: Int, val data: Data) {
    data class Data(val userInfoVO: UserInfoVO)
    data class UserInfoVO(val isVip: String)
}
