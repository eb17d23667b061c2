// The layout choose_plan_tab_layout's views, looked up in a view inflated from it (what the Kotlin Android Extensions
// plugin generated): only the ids ChoosePlanFragment uses.
package kotlinx.android.synthetic.main.choose_plan_tab_layout.view

import android.view.View
import com.server.auditor.ssh.client.R

val View.clickable_layout: View get() = findViewById(R.id.clickable_layout)
