// The layout totp_2fa_enter_code_layout's views, looked up in the fragment's view (what the Kotlin Android
// Extensions plugin generated): only the ids LoginRequireTwoFactorCode uses.
package kotlinx.android.synthetic.main.totp_2fa_enter_code_layout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R

val Fragment.action_bar_back_button: View get() = requireView().findViewById(R.id.action_bar_back_button)
val Fragment.action_bar_title: TextView get() = requireView().findViewById(R.id.action_bar_title)
val Fragment.confirm_button: View get() = requireView().findViewById(R.id.confirm_button)
val Fragment.totp_2fa_code_input_field: EditText get() = requireView().findViewById(R.id.totp_2fa_code_input_field)
val Fragment.totp_2fa_code_input_layout: TextInputLayout get() = requireView().findViewById(R.id.totp_2fa_code_input_layout)
val Fragment.totp_2fa_enter_code_description: TextView get() = requireView().findViewById(R.id.totp_2fa_enter_code_description)
