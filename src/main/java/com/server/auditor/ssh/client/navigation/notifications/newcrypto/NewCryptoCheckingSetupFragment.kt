/*
 * Shows a setup-checking screen with a progress wheel, a success image and a do-it-later button,
 * all driven by a presenter. On view creation it takes the presenter from the activity-scoped
 * ViewModelProvider, so fragments of the same activity share one instance, and then registers
 * itself as that presenter's view. Every view callback wraps its UI change in launchWhenStarted,
 * so a call made while the fragment is stopped runs once it is started again.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.button.MaterialButton
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R

class NewCryptoCheckingSetupFragment : Fragment(R.layout.new_crypto_checking_setup),
    NewCryptoCheckingSetupPresenter.CheckingSetupView {

    private lateinit var presenter: NewCryptoCheckingSetupPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hostActivity = requireActivity()
        // Using the activity as the owner keeps the same view model across fragment recreation and
        // screen switches within the activity.
        presenter = ViewModelProvider(hostActivity).get(NewCryptoViewModel::class.java)
        presenter.onCheckingSetupViewCreated(this)
    }

    override fun initViews() {
        // Resets the screen to its initial state: the success image is hidden and the wheel spins
        // indefinitely.
        lifecycleScope.launchWhenStarted {
            view!!.findViewById<MaterialButton>(R.id.do_it_later_button).apply {
                setOnClickListener { presenter.onDoItLaterClick() }
            }
            view!!.findViewById<SimpleDraweeView>(R.id.success_image).isVisible = false
            view!!.findViewById<ProgressWheel>(R.id.checking_progress).spin()
        }
    }

    override fun showSuccessCheckMark() {
        lifecycleScope.launchWhenStarted {
            view!!.findViewById<SimpleDraweeView>(R.id.success_image).isVisible = true
        }
    }

    override fun animateFullProgress() {
        lifecycleScope.launchWhenStarted {
            view!!.findViewById<ProgressWheel>(R.id.checking_progress).apply {
                // A progress of 1.0 fills the wheel completely, which ends the indefinite spin
                // started in initViews.
                setSpinSpeed(1.0f)
                setProgress(1.0f)
            }
        }
    }

    override fun hideDoItLaterButton() {
        lifecycleScope.launchWhenStarted {
            view!!.findViewById<MaterialButton>(R.id.do_it_later_button).isVisible = false
        }
    }
}
