// The layout user_info_fragment's views, looked up in the fragment's view (what the Kotlin Android
// Extensions plugin generated): only the ids UserProfileFragment uses.
package kotlinx.android.synthetic.main.user_info_fragment

import androidx.fragment.app.Fragment
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R

/**
 * Each read calls requireView(), so touching this before the fragment's view exists or after it is
 * destroyed throws IllegalStateException rather than returning null. Nothing is cached: every read
 * searches the view tree again, so a method that uses the same view several times does several
 * lookups.
 */
val Fragment.buttonChangePassword: TextView get() = requireView().findViewById(R.id.buttonChangePassword)
val Fragment.buttonChangeUsername: TextView get() = requireView().findViewById(R.id.buttonChangeUsername)
val Fragment.buttonLogout: TextView get() = requireView().findViewById(R.id.buttonLogout)
/**
 * findViewById takes its result type from the declared property type, so the cast happens at each
 * read. A layout that holds a different view class under this id fails here with
 * ClassCastException, not when the layout is inflated.
 */
val Fragment.buy_subscription_layout: LinearLayout get() = requireView().findViewById(R.id.buy_subscription_layout)
val Fragment.importAWSLinLay: TextView get() = requireView().findViewById(R.id.importAWSLinLay)
val Fragment.importDigitalOceanLinLay: TextView get() = requireView().findViewById(R.id.importDigitalOceanLinLay)
val Fragment.link_to_account: TextView get() = requireView().findViewById(R.id.link_to_account)
/**
 * This is the only entry typed MaterialButton, so callers get the Material button API on it
 * without a cast of their own; every other entry is a TextView, LinearLayout or ProgressBar.
 */
val Fragment.manage_team_plan_button: MaterialButton get() = requireView().findViewById(R.id.manage_team_plan_button)
val Fragment.manager_of_team_info: TextView get() = requireView().findViewById(R.id.manager_of_team_info)
val Fragment.manager_user_layout: LinearLayout get() = requireView().findViewById(R.id.manager_user_layout)
val Fragment.monthly_price_value_title: TextView get() = requireView().findViewById(R.id.monthly_price_value_title)
val Fragment.monthly_subscription_button: LinearLayout get() = requireView().findViewById(R.id.monthly_subscription_button)
val Fragment.premium_title: TextView get() = requireView().findViewById(R.id.premium_title)
val Fragment.progress_bar_team_trial_subscription: ProgressBar get() = requireView().findViewById(R.id.progress_bar_team_trial_subscription)
val Fragment.reload_button: TextView get() = requireView().findViewById(R.id.reload_button)
val Fragment.restore_subscription: TextView get() = requireView().findViewById(R.id.restore_subscription)
val Fragment.save_title: TextView get() = requireView().findViewById(R.id.save_title)
val Fragment.subscription_info_layout: LinearLayout get() = requireView().findViewById(R.id.subscription_info_layout)
val Fragment.subscription_progress_bar: ProgressBar get() = requireView().findViewById(R.id.subscription_progress_bar)
/**
 * findViewById returns null when the inflated layout has no view with this id. Because the
 * property type is non-null, Kotlin's generated check then throws NullPointerException at the read
 * instead of handing null to the caller.
 */
val Fragment.syncTimeTextView: TextView get() = requireView().findViewById(R.id.syncTimeTextView)
val Fragment.sync_now_layout: LinearLayout get() = requireView().findViewById(R.id.sync_now_layout)
val Fragment.sync_now_text_view: TextView get() = requireView().findViewById(R.id.sync_now_text_view)
val Fragment.team_subscription_manage_link: TextView get() = requireView().findViewById(R.id.team_subscription_manage_link)
val Fragment.team_subscription_renewal_info_title: TextView get() = requireView().findViewById(R.id.team_subscription_renewal_info_title)
val Fragment.team_trial_billing_info: TextView get() = requireView().findViewById(R.id.team_trial_billing_info)
val Fragment.team_trial_info_layout: LinearLayout get() = requireView().findViewById(R.id.team_trial_info_layout)
val Fragment.team_trial_subscription_renewal_info_title: TextView get() = requireView().findViewById(R.id.team_trial_subscription_renewal_info_title)
val Fragment.team_trial_title: TextView get() = requireView().findViewById(R.id.team_trial_title)
val Fragment.textViewToday: TextView get() = requireView().findViewById(R.id.textViewToday)
val Fragment.user_2fa_layout_item: LinearLayout get() = requireView().findViewById(R.id.user_2fa_layout_item)
val Fragment.user_2fa_status: TextView get() = requireView().findViewById(R.id.user_2fa_status)
val Fragment.verifyEmail: TextView get() = requireView().findViewById(R.id.verifyEmail)
val Fragment.verifyEmailLayout: LinearLayout get() = requireView().findViewById(R.id.verifyEmailLayout)
val Fragment.yearly_price_value_title: TextView get() = requireView().findViewById(R.id.yearly_price_value_title)
/**
 * The search starts at the fragment's root view, so only views inside the fragment's own hierarchy
 * are found. If an id occurs more than once, the first match of the depth-first walk is returned.
 */
val Fragment.yearly_subscription_button: LinearLayout get() = requireView().findViewById(R.id.yearly_subscription_button)
