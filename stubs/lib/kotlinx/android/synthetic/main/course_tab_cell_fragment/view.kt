// Stands in for the kotlin-android-extensions synthetic accessors of layout course_tab_cell_fragment (view variant).
package kotlinx.android.synthetic.main.course_tab_cell_fragment.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.galdefen.writing.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val View.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val View.containerLayout: ViewGroup get() = findViewById(R.id.containerLayout)
val View.state_frame: StateFrameLayout get() = findViewById(R.id.state_frame)
