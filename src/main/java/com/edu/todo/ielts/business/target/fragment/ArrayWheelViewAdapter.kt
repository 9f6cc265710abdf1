package com.edu.todo.ielts.business.target.fragment

import com.contrarywind.adapter.WheelAdapter

/**
 * Wheel items straight from a list of labels.
 */
class ArrayWheelViewAdapter(private val items: List<String>) : WheelAdapter<String> {
    override fun getItemsCount(): Int = items.size

    override fun getItem(index: Int): String = items[index]

    override fun indexOf(o: String): Int = items.indexOf(o)
}
