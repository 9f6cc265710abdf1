package com.edu.todo.ielts.framework.views

/**
 * What a screen part shows: its content, a loading indicator, nothing, or an error.
 */
enum class ViewState {
    LOADING, CONTENT, EMPTY, OTHER_ERROR, NET_ERROR
}
