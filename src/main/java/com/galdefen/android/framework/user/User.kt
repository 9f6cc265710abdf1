package com.galdefen.android.framework.user

/**
 * The logged-in user as the login endpoints return it (parsed by Gson); [sign] is the session
 * token sent in the "token" header.
 */
data class User(
    val id: Int = 0,
    val sign: String = "",
    val username: String = "",
    val headUrl: String? = null,
    val phone: String? = null,
    val isNewRegister: Boolean = false,
    val loginTime: Long = 0L,
    val vip: Vip = Vip()
) {
    data class Vip(val vipStatus: Int = 0, val vipDetail: VipDetail? = null)

    data class VipDetail(val endTime: Long? = null)
}
