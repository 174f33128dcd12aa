package todo.hbtyapp.wxpay

/** The pay order's answer: the prepay data WeChat pay is started with. */
data class WxPayInfo(val code: Int, val data: Data) {
    data class Data(
        val appId: String,
        val partnerid: String,
        val prepayid: String,
        val noncestr: String,
        val timestamp: String,
        val sign: String
    )
}
