/*
 * Builds the user's own page: each row's click opens another screen or runs an action, and the
 * login-state LiveData redraws the header each time it emits. showUser reads the current user from
 * the user manager, swaps the logged-in views against the login button, fills the name and phone,
 * and either loads the avatar or resets it to the default drawable. Observing with
 * viewLifecycleOwner ties the updates to the fragment's view, so they stop when that view is
 * destroyed.
 */
package com.galdefen.writing.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.edu.todo.ielts.business.user.UserComponent
import com.edu.todo.ielts.business.user.cancellation.AccountCancellationActivity
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.android.framework.util.ImageUrlUtil
import com.galdefen.writing.DirectionalPushActivity
import com.galdefen.writing.R
import com.galdefen.writing.feedback.FeedBackActivity

/**
 * 我的：the user's name, phone and avatar (or a login button), and the screens of the user's own page.
 */
class MineTabFragment : Fragment(R.layout.home_mine_tab_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.loginButton).setOnClickListener {
            UserComponent.startLogin(requireContext())
        }
        view.findViewById<View>(R.id.myCourses).setOnClickListener {
            AppActionHandler.handleInnerAction(requireActivity(), Uri.parse(MY_COURSES))
        }
        view.findViewById<View>(R.id.feedback).setOnClickListener {
            startActivity(Intent(requireContext(), FeedBackActivity::class.java))
        }
        view.findViewById<View>(R.id.directionalPush).setOnClickListener {
            DirectionalPushActivity.start(requireContext())
        }
        view.findViewById<View>(R.id.accountCancellation).setOnClickListener {
            AccountCancellationActivity.start(requireContext())
        }
        view.findViewById<View>(R.id.logout).setOnClickListener {
            getUserManager(this).loginOut(UserManager.LogOutReason.BY_USER)
        }
        // The observer runs showUser on each login-state value, so logging in or out here or
        // elsewhere redraws the header without any explicit refresh call.
        getUserManager(this).getLoginStateLiveData2(false).observe(viewLifecycleOwner) {
            showUser(view, it.isLogin())
        }
    }

    private fun showUser(view: View, isLogin: Boolean) {
        // The user is read even when isLogin is false, and its username is written to the name
        // view in both cases.
        val user = getUserManager(this).user
        val loggedIn = if (isLogin) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.userInfo).visibility = loggedIn
        view.findViewById<View>(R.id.accountCancellation).visibility = loggedIn
        view.findViewById<View>(R.id.logout).visibility = loggedIn
        view.findViewById<View>(R.id.loginButton).visibility = if (isLogin) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.userName).text = user.username
        // orEmpty shows an empty text instead of the string "null" when no phone is stored.
        view.findViewById<TextView>(R.id.userPhone).text = user.phone.orEmpty()
        val avatar = view.findViewById<ImageView>(R.id.avatar)
        // The avatar is loaded only when logged in and the head URL is non-empty; placeholder and
        // error both fall back to the default avatar drawable.
        if (isLogin && !user.headUrl.isNullOrEmpty()) {
            Glide.with(this).load(ImageUrlUtil.getUrl(user.headUrl))
                .placeholder(R.drawable.home_default_avatar).error(R.drawable.home_default_avatar).into(avatar)
        } else {
            // clear cancels any pending Glide request on this view first, so a late response from
            // an earlier login cannot overwrite the default image set on the next line.
            Glide.with(this).clear(avatar)
            avatar.setImageResource(R.drawable.home_default_avatar)
        }
    }

    private companion object {
        /**
         * In-app link passed to AppActionHandler by the my-courses row's click handler.
         */
        const val MY_COURSES = "todoenapp://open/course/own"
    }
}
