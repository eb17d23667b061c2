// The layout premium_price_plan_fragment's views, looked up in a view inflated from it (what the Kotlin Android Extensions
// plugin generated): only the ids ChoosePlanFragment uses.
package kotlinx.android.synthetic.main.premium_price_plan_fragment.view

import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R

val View.currency_sign: TextView get() = findViewById(R.id.currency_sign)
val View.premium_adv_price: TextView get() = findViewById(R.id.premium_adv_price)
