/*
 * Shows the team trial's feature texts in a RecyclerView, one card per string-array entry. The
 * strings are read once from the application's resources when the adapter is built, so the item
 * count is fixed at the array's length. The tablet subclass changes nothing.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * What a team brings, one card a page, on the team trial's landing.
 */
open class IntroPagerAdapter : RecyclerView.Adapter<IntroPagerAdapter.FeatureHolder>() {

    class FeatureHolder(val card: TextView) : RecyclerView.ViewHolder(card)

    private val features = TermiusApplication.getAppResources().getStringArray(R.array.team_trial_features)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FeatureHolder(LayoutInflater.from(parent.context).inflate(R.layout.team_trial_feature_card, parent, false) as TextView)

    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        holder.card.text = features[position]
    }

    override fun getItemCount() = features.size
}

/** The same cards, listed on a tablet. */
class TabletFeatureAdapter : IntroPagerAdapter()
