/*
 * Wraps a request outcome: Success holds data, Loading optional data, and Error and Action carry a
 * message with optional data.
 */
package com.edu.todo.ielts.business.user.login

sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    class Loading<T>(data: T? = null) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
    class Action<T>(message: String, data: T? = null) : Resource<T>(data, message)
}
