// The layout shared_group_item_layout's views, looked up in a view inflated from it (what the Kotlin Android Extensions
// plugin generated): only the ids ChoosePlanFragment uses.
package kotlinx.android.synthetic.main.shared_group_item_layout.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.server.auditor.ssh.client.R

val View.footer_text: TextView get() = findViewById(R.id.footer_text)
val View.header_text: TextView get() = findViewById(R.id.header_text)
val View.swivel_check: ImageView get() = findViewById(R.id.swivel_check)
