/*
 * Hosts the two recovery fragments in R.id.container and switches between them by hiding and
 * showing. The activity-scoped LoginViewModel is shared with the fragments: a true transaction
 * value shows the reset step, a false one shows the retrieval step, and a true close value
 * finishes the activity.
 */
package com.edu.todo.ielts.business.user.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.business.target.R

class RetrievalPasswordActivity : AppCompatActivity() {
    private var currentFragment: Fragment? = null

    /**
     * Created once per activity and then only hidden or shown, so their views and inputs persist
     * across switches. After a recreation the ones that the fragment manager restored are used.
     */
    private val retrievalFragment by lazy {
        supportFragmentManager.findFragmentByTag(RetrievalPasswordFragment::class.java.name)
            ?: RetrievalPasswordFragment().newInstance("")
    }
    private val resetFragment by lazy {
        supportFragmentManager.findFragmentByTag(ResetPasswordFragment::class.java.name)
            ?: ResetPasswordFragment().newInstance("")
    }

    private lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retrieval_password)
        BarUtils.setStatusBarLightMode(this, true)
        initView()
    }

    private fun initView() {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        viewModel.type = intent.getIntExtra("type", 0)
        // After a recreation this picks the restored visible fragment so the next switch hides it;
        // on a first start nothing is added and it stays null.
        currentFragment = listOf(retrievalFragment, resetFragment).firstOrNull { it.isAdded && !it.isHidden }
        val closeObserve = viewModel.observeClose()
        closeObserve.observe(this) {
            if (it) {
                finish()
            }
        }
        // Fragments trigger switches through the view model instead of calling switchFragment
        // directly.
        viewModel.observeTranscation().observe(this) {
            if (it) {
                switchFragment(resetFragment).commit()
            } else {
                switchFragment(retrievalFragment).commit()
            }
        }
        // Starts the flow on the retrieval step through the same observer path.
        viewModel.transactionToReset(false)
    }

    /**
     * The caller must commit the returned transaction; currentFragment is updated before that
     * commit.
     */
    private fun switchFragment(targetFragment: Fragment): FragmentTransaction {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (!targetFragment.isAdded) {
            currentFragment?.let {
                transaction.hide(it)
            }
            // The class-name tag is what the lazy properties look up after a recreation.
            transaction.add(
                R.id.container,
                targetFragment,
                targetFragment.javaClass.name
            )
        } else {
            transaction
                .hide(currentFragment!!)
                .show(targetFragment)
        }
        currentFragment = targetFragment
        return transaction
    }

    override fun onBackPressed() {
        // Back on the reset step returns to the retrieval step instead of closing the activity.
        if (currentFragment is ResetPasswordFragment) {
            viewModel.transactionToReset(false)
        } else {
            super.onBackPressed()
        }
    }
}
