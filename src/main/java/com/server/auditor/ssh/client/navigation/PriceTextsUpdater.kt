/*
 * Formats plan prices for the choose-plan screen. It writes the monthly and yearly headline
 * prices, fills both billing footers with the currency and an amount, and passes the per-month
 * yearly price to the slides adapter.
 */
package com.server.auditor.ssh.client.navigation

import androidx.appcompat.widget.AppCompatTextView
import com.server.auditor.ssh.client.R

internal fun updatePriceTexts(
	fragment: ChoosePlanFragment,
	currency: String,
	monthlyPrice: String,
	yearlyPriceMonthly: String,
	yearlyPrice: String,
	monthlyPriceMonthly: String
)
{
	val monthlyPriceText = CurrencyFormatter.instance.formatCurrency(currency, monthlyPrice)
	// The yearly headline uses yearlyPriceMonthly. The yearly total appears only in the footer.
	val yearlyPriceText = CurrencyFormatter.instance.formatCurrency(currency, yearlyPriceMonthly)
	ChoosePlanFragment.setMonthlyPriceTextOf(fragment, monthlyPriceText)
	ChoosePlanFragment.setYearlyPriceTextOf(fragment, yearlyPriceText)
	fragment.view?.findViewById<AppCompatTextView>(R.id.bill_yearly_footer)!!.text =
		fragment.getString(R.string.choose_plans_yearly_footer, currency, yearlyPrice)
	fragment.view?.findViewById<AppCompatTextView>(R.id.bill_monthly_footer)!!.text =
		fragment.getString(R.string.choose_plans_yearly_footer, currency, monthlyPriceMonthly)
	// If there is no adapter, this throws UninitializedPropertyAccessException, but only after all
	// the texts above have already been set.
	ChoosePlanFragment.getSlidesPagerAdapterOf(fragment)?.let {
			adapter ->
		adapter.updatePremiumPrice(currency, yearlyPriceMonthly)
	} ?: throw UninitializedPropertyAccessException("lateinit property slidesPagerAdapter has not been initialized")
}
