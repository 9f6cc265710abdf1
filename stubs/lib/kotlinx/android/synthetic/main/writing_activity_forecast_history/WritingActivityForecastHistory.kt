// Stands in for the Kotlin Android Extensions accessors generated for layout writing_activity_forecast_history.
package kotlinx.android.synthetic.main.writing_activity_forecast_history

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.galdefen.ielts.business.writing.R

inline val Activity.recycler_view: RecyclerView
    get() = findViewById(R.id.recycler_view)

inline val Activity.state_frame: StateFrameLayout
    get() = findViewById(R.id.state_frame)
