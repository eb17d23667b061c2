// The layout team_price_plan_fragment's views, looked up in a view inflated from it (what the Kotlin Android Extensions
// plugin generated): only the ids ChoosePlanFragment uses.
package kotlinx.android.synthetic.main.team_price_plan_fragment.view

import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R

val View.team_price_image: View get() = findViewById(R.id.team_price_image)
val View.team_price_period_text: TextView get() = findViewById(R.id.team_price_period_text)
val View.team_price_text: TextView get() = findViewById(R.id.team_price_text)
