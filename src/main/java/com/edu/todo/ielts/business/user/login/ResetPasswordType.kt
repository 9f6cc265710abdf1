package com.edu.todo.ielts.business.user.login

/**
 * Why a password is being set; the value goes to the backend with the new password.
 */
enum class ResetPasswordType(val type: Int) {
    RESET_PASSWORD(1)
}
