// The layout team_trial_expired_plan_fragment's views, looked up in a view inflated from it (what the Kotlin Android Extensions
// plugin generated): only the ids ChoosePlanFragment uses.
package kotlinx.android.synthetic.main.team_trial_expired_plan_fragment.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

val View.shared_groups_error: TextView get() = findViewById(R.id.shared_groups_error)
val View.shared_groups_fetching_progress: View get() = findViewById(R.id.shared_groups_fetching_progress)
val View.shared_groups_list: RecyclerView get() = findViewById(R.id.shared_groups_list)
val View.shared_groups_subtitle: View get() = findViewById(R.id.shared_groups_subtitle)
val View.team_members_error: TextView get() = findViewById(R.id.team_members_error)
val View.team_members_fetching_progress: View get() = findViewById(R.id.team_members_fetching_progress)
val View.team_members_list: RecyclerView get() = findViewById(R.id.team_members_list)
val View.team_members_subtitle: View get() = findViewById(R.id.team_members_subtitle)
