package com.edu.todo.ielts.business.user.login

/**
 * Body of the login code request; mobile is the area code followed by the number ("+8613800138000").
 */
data class LoginVerifyCodeParams(val mobile: String)
