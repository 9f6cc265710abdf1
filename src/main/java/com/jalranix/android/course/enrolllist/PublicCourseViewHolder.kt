/*
 * Binds one public course recommendation into a reused list row and runs its action button through
 * interchangeable state objects. bindView fills the title (with an optional label image loaded by
 * Glide), date, live or countdown area, tags and enrollment count. It then starts the sign-up
 * countdown and picks the button state from the user's status, price and timeout flag. Button
 * clicks go to whichever state is current at click time, and the countdown's stop callback can
 * swap in the timeout state while the row is shown. Enrolling goes through the view model, whose
 * observed results drive a loading dialog and toasts.
 */
package com.jalranix.android.course.enrolllist

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.framework.views.LoadingDialog
import com.edu.todo.ielts.framework.views.ViewState
import com.galdefen.ielts.business.writing.home.WritingTabFragment.CenterAlignImageSpan
import com.edu.todo.ielts.service.R
import com.jalranix.android.course.GlideUtils
import com.jalranix.android.course.courseintro.CourseIntroActivity
import com.jalranix.android.course.enroll.EnrollViewModel

class PublicCourseViewHolder(
    val view: View,
    viewModel: EnrollViewModel,
    lifecycleOwner: LifecycleOwner
) : BaseViewHolder(view) {

    var loadingDialog: LoadingDialog? = null

    private val actionButtonClickListener: OnActionButtonClickListener =
        object : OnActionButtonClickListener {
            // Requires the row's context to be an AppCompatActivity, because the cast throws
            // otherwise. Each result emitted for the enrollment request first updates the loading
            // dialog by view state, then shows the success toast whenever data is present.
            override fun onEnroll(courseId: Int) {
                viewModel.enrollCourseFromList(
                    view.context as AppCompatActivity,
                    courseId = courseId
                ).observe(lifecycleOwner, Observer {
                    when (it.viewState) {
                        ViewState.LOADING -> {
                            // Kept in the field so that the later error or success emission can
                            // dismiss it.
                            loadingDialog = LoadingDialog(view.context)
                            loadingDialog?.show()
                        }
                        ViewState.OTHER_ERROR -> {
                            loadingDialog?.dismiss()
                            ToastUtils.showShort("加载失败")
                        }
                        else -> {
                            loadingDialog?.dismiss()
                        }
                    }
                    when {
                        it.data != null -> {
                            ToastUtils.showShort("报名成功")
                        }
                    }
                })

            }
        }
    /**
     * Built once per holder and reused on every bind, so binding only switches between these
     * objects. Only the enabled state receives the enroll listener.
     */
    private val enabledState = EnabledState(view, actionButtonClickListener)
    private val timeoutState = TimeoutState(view)
    private val enrolledState = EnrolledState(view)
    private val enterIntroState = EnterIntroState(view)
    /**
     * Defaults to enabledState. The holder is reused across rows, so every bind sets it again,
     * to enabledState for a status other than 0 and 1.
     */
    private var currentButtonState: ActionButtonState = enabledState
    /**
     * Holds the pending label load so that the next bind can clear it.
     */
    private var labelTarget: SimpleTarget<Drawable>? = null

    fun bindView(entity: CourseRecommend, requestMillis: Long) {
        view.run {
            GlideUtils.loadImageTransform(
                context,
                entity.picbk,
                findViewById<AppCompatImageView>(R.id.publicTeacherImage)
            )
            // The label load of the course this reused row showed before must not write its title.
            Glide.with(context).clear(labelTarget)
            // A null or empty label URL gives the plain name with no image span.
            if (entity.labelUrl.isNullOrEmpty()) {
                val spannableString = SpannableString(entity.name)
                findViewById<AppCompatTextView>(R.id.publicTitle).text = spannableString
            } else {

                // The label image loads asynchronously, so the plain name shows until the drawable
                // arrives, or if it fails to load.
                findViewById<AppCompatTextView>(R.id.publicTitle).text = entity.name
                labelTarget = Glide.with(context)
                    .asDrawable()
                    .load(entity.labelUrl)
                    .into(object :
                        SimpleTarget<Drawable>(
                            SizeUtils.dp2px(41f),
                            SizeUtils.dp2px(15f)
                        ) {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            // The three leading spaces make room for the label: the span covers
                            // index 0 to 1, so the image replaces the first space and the other
                            // two leave a gap. For example, the name "IELTS" becomes "   IELTS"
                            // with the drawable drawn over character 0.
                            val spannableString = SpannableString("   ${entity.name}")
                            resource.setBounds(
                                0,
                                0,
                                resource.intrinsicWidth,
                                resource.intrinsicHeight
                            )
                            val centerAlignImageSpan =
                                CenterAlignImageSpan(resource)
                            spannableString.setSpan(
                                centerAlignImageSpan,
                                0, // start
                                1, // end
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            findViewById<AppCompatTextView>(R.id.publicTitle).text = spannableString
                        }
                    })
            }
            findViewById<AppCompatTextView>(R.id.publicDate).text = entity.dateRange
            // A live course hides the countdown with INVISIBLE, so it keeps its space, while the
            // live date row with its animated icon is shown. Otherwise the live row is GONE.
            if (entity.isLiving) {
                findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.liveDateLayout).visibility = View.VISIBLE
                GlideUtils.loadImageGif(
                    context,
                    R.drawable.live_kecheng,
                    findViewById<AppCompatImageView>(R.id.liveDateIcon)
                )
            } else {
                findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.liveDateLayout).visibility = View.GONE
            }
            findViewById<TagLinearLayout>(R.id.publicTagLayout).setTags(entity.labels)
            // The count is followed directly by the string resource, with no separator.
            findViewById<AppCompatTextView>(R.id.publicDescription).text =
                "${entity.showNum}${context.getString(R.string.home_course_item_enroll_num)}"
            // Set on every bind, before the state is applied, because applying the timeout state
            // at the end replaces this row click with a toast.
            setOnClickListener {
                CourseIntroActivity.startActivity(
                    rootView.context,
                    entity.courseId.toString()
                )
            }
            val countdownLayout = findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout)
            // Missing server times default to 0 before they are passed to the countdown.
            val currentTime = entity.serverCurrentTime ?: 0L
            val signUpDeadline = entity.signUpEndTime ?: 0L
            val signUpDuration = entity.signUpDuration ?: 0L
            countdownLayout.init(
                requestMillis = requestMillis,
                serverCurrentTime = currentTime,
                signUpEndTime = signUpDeadline,
                signUpDuration = signUpDuration
            )
            // Reassigned on every bind so that it captures the current entity. Setting isTimeout
            // makes a later rebind of the same entity choose the timeout state.
            findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).onStopListener = {
                currentButtonState = timeoutState
                currentButtonState.changeViewState()
                entity.isTimeout = true
            }
            // Reads currentButtonState when the button is clicked, so a switch made by the
            // countdown applies to later clicks.
            findViewById<AppCompatTextView>(R.id.btnAction).setOnClickListener {
                currentButtonState.onClick(entity.courseId)
            }

            // Any other status gets the enabled state a new holder starts with
            when (entity.userStatus) {
                // Status 0 enrolls directly only when discountPrice is exactly "0" or "0.0". Any
                // other string, such as "0.00" or "99", leads to the intro state instead. A
                // timeout recorded earlier overrides either choice.
                0 -> {
                    currentButtonState =
                        if (entity.discountPrice == "0" || entity.discountPrice == "0.0") {
                            enabledState
                        } else {
                            enterIntroState
                        }
                    if (entity.isTimeout) {
                        currentButtonState = timeoutState
                    }
                }
                1 -> currentButtonState = enrolledState
                else -> currentButtonState = enabledState
            }
            // Applies the chosen state's look; for the timeout state this also stops the
            // countdown.
            currentButtonState.changeViewState()
        }
    }

    /**
     * Uses a safe call, so nothing happens when the row has no countdown layout.
     */
    fun stopCountdown() {
        view.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout)?.stopCountdownHandler()
    }
}
