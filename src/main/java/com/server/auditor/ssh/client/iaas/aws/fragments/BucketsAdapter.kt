/*
 * Binds the public items list to bucket cards and forwards taps to HostBucketsView. Nothing here
 * calls a notify method, so changes to items appear only once the caller notifies the adapter.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView
import com.server.auditor.ssh.client.models.HostBucketWrapper

/**
 * The bucket grid: one card with the bucket's name per item; a tap selects the bucket.
 */
class BucketsAdapter(private val view: HostBucketsView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<Any> = ArrayList()

    class BucketItem(val bucket: HostBucketWrapper)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bucket_item, parent, false)
        return object : RecyclerView.ViewHolder(itemView) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every entry must be a BucketItem; any other object in items throws ClassCastException
        // here.
        val item = items[position] as BucketItem
        holder.itemView.findViewById<TextView>(R.id.header_text).text = item.bucket.s3Connection.bucket.name
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than bind time, so it follows moved items,
            // and it can be NO_POSITION if the item was just removed. The lambda passed ignores
            // both its arguments.
            view.onItemClick(holder.bindingAdapterPosition) { _, _ -> }
        }
    }

    override fun getItemCount(): Int = items.size
}
