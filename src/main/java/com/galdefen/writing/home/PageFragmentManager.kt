/*
 * Switches one container between a fixed list of page fragments, showing the chosen one and hiding
 * the rest. show stores the index in a LiveData whose observer, set up in init, turns each
 * delivered index into one transaction, so only the latest index is applied and only while the
 * lifecycle owner is active.
 */
package com.galdefen.writing.home

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

class PageFragmentManager(
    private val lifecycleOwner: LifecycleOwner,
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int,
    private val fragments: List<Fragment>
) {

    companion object {
        private const val STATE_TAG = "android:support:fragments"

        /**
         * 清除保存的fragment状态
         */
        @JvmStatic
        fun clearFragmentState(state: Bundle) {
            // Overwrites the saved entry with null, so restoring from this bundle finds no
            // fragment state under STATE_TAG.
            state.putParcelable(STATE_TAG, null)
        }
    }

    private val tabIndex = MutableLiveData<Int>()

    init {
        // An out-of-range index fails here with IllegalArgumentException, not at the show call.
        tabIndex.observe(lifecycleOwner) { index ->
            checkIndex(index)

            val transaction = fragmentManager.beginTransaction()
            for (i in fragments.indices) {
                val fragment = getFragment(i)
                if (index == null || i != index) {
                    if (fragment.isVisible) {
                        transaction.hide(fragment)
                    }
                } else {
                    if (!fragment.isAdded) {
                        transaction.add(containerId, fragment, getFragmentTag(i))
                    } else if (fragment.isHidden) {
                        transaction.show(fragment)
                    }
                }
            }
            transaction.commit()
        }
    }

    fun show(index: Int) {
        tabIndex.value = index
    }

    private fun checkIndex(index: Int) {
        require(index in fragments.indices) {
            "index must in [0,${fragments.size}),but is $index"
        }
    }

    fun getFragmentTag(index: Int): String {
        checkIndex(index)
        // Class simple name plus position, e.g. a fragment of class PageA at index 1 gets the tag
        // "PageA1".
        return fragments[index].javaClass.simpleName + index
    }

    fun getFragment(index: Int): Fragment {
        checkIndex(index)
        val tag: String = getFragmentTag(index)
        // Prefers the instance the manager already holds under that tag, such as one restored
        // after recreation, so the observer hides or shows the attached fragment instead of adding
        // a second copy.
        return fragmentManager.findFragmentByTag(tag) ?: fragments[index]
    }
}
