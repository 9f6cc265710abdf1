/*
 * Binds one public course row of a list: cover image, a title that can carry a label image in
 * front of it, date range, either a live indicator or a sign-up countdown, up to three tags, an
 * enrolment count and an action button. The button's look and click behaviour come from one of
 * four ActionButtonState objects held in currentButtonState, which bindView picks from the
 * entity's userStatus, discountPrice and isTimeout. When the countdown stops, the holder switches
 * to the timeout state and marks the entity so a later bind keeps it. Enrolment goes through
 * EnrollViewModel, and its result is observed with the given LifecycleOwner. Call stopCountdown
 * when the row's countdown must end.
 */
package com.galdefen.writing.home.coursetab

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.framework.views.LoadingDialog
import com.edu.todo.ielts.framework.views.ViewState
import com.jalranix.android.course.courseintro.CourseIntroActivity
import com.jalranix.android.course.enroll.EnrollViewModel
import com.jalranix.android.course.enrolllist.ActionButtonState
import com.jalranix.android.course.enrolllist.EnterIntroState
import com.jalranix.android.course.enrolllist.OnActionButtonClickListener
import com.galdefen.ielts.business.writing.home.WritingTabFragment.CenterAlignImageSpan
import com.galdefen.writing.R

class PublicCourseViewHolder(val view: View, viewModel: EnrollViewModel, lifecycleOwner: LifecycleOwner) :
    BaseViewHolder(view) {
    /**
     * A new dialog is created on every LOADING emission, so dismissal only reaches the most
     * recently created one.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Plays the drawable resource as an animated GIF; bindView uses it for the live indicator
     * icon.
     */
    fun loadImageGif(context: Context, placeholder: Int, img: ImageView) {
        Glide.with(context)
            .asGif()
            .load(placeholder)
            .into(img)
    }

    /**
     * Only enabledState receives this listener, so enrolment from the list can only start in that
     * state.
     */
    private val actionButtonClickListener = object : OnActionButtonClickListener {
        override fun onEnroll(courseId: Int) {
            // The row's context must be an AppCompatActivity, or this cast throws.
            viewModel.enrollCourseFromList(view.context as AppCompatActivity, courseId).observe(lifecycleOwner, { data ->
                when (data.viewState) {
                    ViewState.LOADING -> {
                        loadingDialog = LoadingDialog(view.context)
                        loadingDialog?.show()
                    }

                    ViewState.OTHER_ERROR -> {
                        loadingDialog?.dismiss()
                        ToastUtils.showShort("加载失败")
                    }

                    else ->
                        loadingDialog?.dismiss()

                }
                // Checked after the state branch, so any emission that carries data shows the
                // success toast, whatever its view state.
                if (data.data != null) {
                    ToastUtils.showShort("报名成功")
                }
            })

        }
    }

    /**
     * The states are built once per holder and reused on every bind; each restyles the button
     * inside this row's view.
     */
    private val enabledState = EnabledState(view, actionButtonClickListener)
    private val timeoutState = TimeoutState(view)
    private val enrolledState = EnrolledState(view)

    private val enterIntroState = EnterIntroState(view)
    private var currentButtonState: ActionButtonState
    /**
     * Kept so the next bind can clear this request before it starts a new one.
     */
    private var labelTarget: SimpleTarget<Drawable>? = null

    init {
        currentButtonState = enabledState
    }

    fun bindView(entity: CourseListItemEntity, requestMillis: Long) {

        loadImageTransform(view.context, entity.picbk, view.findViewById(R.id.publicTeacherImage))


        val labelUrl = entity.labelUrl
        // The label load of the course this reused row showed before must not write its title.
        Glide.with(view.context).clear(labelTarget)
        if (!labelUrl.isNullOrEmpty()) {
            // The plain name shows until the label image arrives, or if it fails to load.
            view.findViewById<AppCompatTextView>(R.id.publicTitle).text = entity.name
            labelTarget = Glide.with(view.context)
                .asDrawable().load(labelUrl).into(object :
                    SimpleTarget<Drawable>(
                        SizeUtils.dp2px(41f),
                        SizeUtils.dp2px(15f)
                    ) {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // The span covers only the first of the three spaces, so the other two
                        // leave a gap between the image and the name.
                        val spannableString = SpannableString("   ${entity.name}")

                        // The target asks Glide for a 41x15 dp drawable, and its bounds are set to
                        // its intrinsic size because a drawable's bounds start empty and the span
                        // would draw nothing.
                        resource.setBounds(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                        spannableString.setSpan(CenterAlignImageSpan(resource), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        view.findViewById<AppCompatTextView>(R.id.publicTitle).text = spannableString
                    }
                })
        } else {
            view.findViewById<AppCompatTextView>(R.id.publicTitle).text = SpannableString(entity.name)
        }

        view.findViewById<AppCompatTextView>(R.id.publicDate).text = entity.dateRange


        // While the course is live, the countdown is INVISIBLE and keeps its space; otherwise the
        // live layout is GONE and takes none.
        if (entity.isLiving) {
            view.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).visibility = View.INVISIBLE
            view.findViewById<LinearLayout>(R.id.liveDateLayout).visibility = View.VISIBLE
            loadImageGif(view.context, R.drawable.live_kecheng, view.findViewById(R.id.liveDateIcon))

        } else {
            view.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.liveDateLayout).visibility = View.GONE
        }


        // setTags replaces the previous children, so a reused row does not pile up tags.
        view.findViewById<TagLinearLayout>(R.id.publicTagLayout).setTags(entity.labels)

        view.findViewById<AppCompatTextView>(R.id.publicDescription)
            .text =
            entity.showNum.toString() + view.context.getString(R.string.home_course_item_enroll_num)

        // Tapping anywhere on the row opens the course intro, whatever the button state is.
        view.setOnClickListener {
            CourseIntroActivity.startActivity(
                view.rootView.context,
                entity.courseId.toString()
            )
        }

        // A null server time, sign-up end or duration is passed as 0.
        view.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).init(
            requestMillis,
            entity.serverCurrentTime ?: 0L,
            entity.signUpEndTime ?: 0L,
            entity.signUpDuration ?: 0L
        )
        // Setting isTimeout on the entity makes a later bind of the same course in status 0 choose
        // timeoutState directly.
        view.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).onStopListener = {
            currentButtonState = timeoutState
            currentButtonState.changeViewState()
            entity.isTimeout = true
        }
        // The click is resolved against the state current at click time, so a switch made by the
        // countdown after binding still takes effect.
        view.findViewById<AppCompatTextView>(R.id.btnAction).setOnClickListener {
            currentButtonState.onClick(entity.courseId)
        }

        // For status 0, a price of exactly "0" or "0.0" enrolls directly; any other price opens
        // the intro, and a timed-out entity overrides both. Other statuses get the enabled state
        // a new holder starts with, not the state of the row this holder showed before.
        when (entity.userStatus) {
            // The price is compared as text, so "0.00" or "0.0 " goes to enterIntroState.
            0 -> {
                currentButtonState = when (entity.discountPrice) {
                    "0",
                    "0.0" -> enabledState

                    else -> enterIntroState
                }
                if (entity.isTimeout) {
                    currentButtonState = timeoutState

                }
            }
            1 -> {
                currentButtonState = enrolledState
            }
            else -> {
                currentButtonState = enabledState
            }

        }
        // Applies the chosen state's look to the button. The state must be picked before this
        // call, or the row keeps the previous course's look.
        currentButtonState.changeViewState()


    }

    /**
     * Stops the countdown layout's handler so it no longer ticks for this row.
     */
    fun stopCountdown() {
        view.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout)?.stopCountdownHandler()
    }
}
