package com.edu.todo.ielts.framework.views.mvvm

import com.edu.todo.ielts.framework.views.ViewState

/**
 * One value of a [LiveViewData]: its state, the data (set with CONTENT) and an error message.
 */
class ViewData<T>(val viewState: ViewState, val data: T?, val message: String?)
