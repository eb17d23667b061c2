// The layout create_team_trial_account's views, looked up in the fragment's view (what the Kotlin Android
// Extensions plugin generated): only the ids CreateTeamTrialAccount uses.
package kotlinx.android.synthetic.main.create_team_trial_account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.widget.PasswordStrengthBar

/**
 * back_button here is a plain View, while the choose_plan_fragment_layout package declares a
 * Fragment.back_button typed AppCompatImageButton. A file that imports both by name gets an
 * ambiguous reference, so it must import only one.
 */
val Fragment.back_button: View get() = requireView().findViewById(R.id.back_button)
val Fragment.continue_button: View get() = requireView().findViewById(R.id.continue_button)
/**
 * Like every property here, this reads through requireView(). It throws IllegalStateException when
 * the fragment has no view, and it looks the view up again on each read.
 */
val Fragment.editTextLogin: EditText get() = requireView().findViewById(R.id.editTextLogin)
val Fragment.editTextPassword: EditText get() = requireView().findViewById(R.id.editTextPassword)
val Fragment.tt_check_password_hibp_events: TextView get() = requireView().findViewById(R.id.tt_check_password_hibp_events)
val Fragment.tt_hibp_checking_progress: View get() = requireView().findViewById(R.id.tt_hibp_checking_progress)
val Fragment.tt_hibp_info: TextView get() = requireView().findViewById(R.id.tt_hibp_info)
/**
 * Cast to the app's PasswordStrengthBar; a view of another class under this id throws
 * ClassCastException on read.
 */
val Fragment.tt_password_strength_bar: PasswordStrengthBar get() = requireView().findViewById(R.id.tt_password_strength_bar)
val Fragment.tt_password_strength_suggestion1: TextView get() = requireView().findViewById(R.id.tt_password_strength_suggestion1)
val Fragment.tt_password_strength_suggestion2: TextView get() = requireView().findViewById(R.id.tt_password_strength_suggestion2)
val Fragment.tt_password_strength_warning: TextView get() = requireView().findViewById(R.id.tt_password_strength_warning)
