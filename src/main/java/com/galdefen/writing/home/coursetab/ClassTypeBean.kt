/*
 * Holder for one course type entry: its int id and type text.
 */
package com.galdefen.writing.home.coursetab

/**
 * 课程类型
 */
class ClassTypeBean {
    data class DataBean(val id: Int, val type: String)
}
