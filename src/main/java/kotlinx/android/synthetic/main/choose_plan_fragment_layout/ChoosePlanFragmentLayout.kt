// The layout choose_plan_fragment_layout's views, looked up in the fragment's view (what the Kotlin Android
// Extensions plugin generated): only the ids ChoosePlanFragment uses.
package kotlinx.android.synthetic.main.choose_plan_fragment_layout

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.server.auditor.ssh.client.R

/**
 * Every property here calls requireView() and findViewById on each read, with no caching. Reads
 * therefore throw IllegalStateException while the fragment has no view, before onCreateView
 * returns or after onDestroyView. The declared type acts as a cast: a view of another class under
 * the id fails with ClassCastException when read.
 */
val Fragment.back_button: AppCompatImageButton get() = requireView().findViewById(R.id.back_button)
/**
 * Ids typed only as View allow just visibility, click and layout calls unless the caller casts.
 */
val Fragment.basic_plan_button: View get() = requireView().findViewById(R.id.basic_plan_button)
val Fragment.basic_plan_group: View get() = requireView().findViewById(R.id.basic_plan_group)
val Fragment.basic_plan_warning: TextView get() = requireView().findViewById(R.id.basic_plan_warning)
val Fragment.bottom_sheet_background: View get() = requireView().findViewById(R.id.bottom_sheet_background)
/**
 * The ViewGroup type exposes child management, unlike the View-typed groups around it.
 */
val Fragment.bottom_sheet_container: ViewGroup get() = requireView().findViewById(R.id.bottom_sheet_container)
val Fragment.bottom_sheet_container_shadow: View get() = requireView().findViewById(R.id.bottom_sheet_container_shadow)
val Fragment.header_background_view: View get() = requireView().findViewById(R.id.header_background_view)
val Fragment.header_title: TextView get() = requireView().findViewById(R.id.header_title)
val Fragment.monthly_subscription: TextView get() = requireView().findViewById(R.id.monthly_subscription)
val Fragment.premium_plan_group: View get() = requireView().findViewById(R.id.premium_plan_group)
val Fragment.premium_plan_warning: TextView get() = requireView().findViewById(R.id.premium_plan_warning)
val Fragment.restore_subscription_button: View get() = requireView().findViewById(R.id.restore_subscription_button)
val Fragment.shadow_view: View get() = requireView().findViewById(R.id.shadow_view)
val Fragment.tab_flow: View get() = requireView().findViewById(R.id.tab_flow)
/**
 * tab_view_pager and view_pager are separate ViewPager2 instances behind different ids.
 */
val Fragment.tab_view_pager: ViewPager2 get() = requireView().findViewById(R.id.tab_view_pager)
val Fragment.team_plan_button: TextView get() = requireView().findViewById(R.id.team_plan_button)
val Fragment.team_plan_group: View get() = requireView().findViewById(R.id.team_plan_group)
val Fragment.view_pager: ViewPager2 get() = requireView().findViewById(R.id.view_pager)
/**
 * A read repeated in a loop repeats the lookup each time; a local variable can hold one result
 * instead.
 */
val Fragment.yearly_subscription: TextView get() = requireView().findViewById(R.id.yearly_subscription)
