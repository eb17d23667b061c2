// The layout expired_member_item_layout's views, looked up in a view inflated from it (what the Kotlin Android Extensions
// plugin generated): only the ids ChoosePlanFragment uses.
package kotlinx.android.synthetic.main.expired_member_item_layout.view

import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R

val View.member_email: TextView get() = findViewById(R.id.member_email)
