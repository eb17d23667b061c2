package com.server.auditor.ssh.client.icons

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.R

/**
 * The icons of group rows: a group, and a group shared with the team.
 */
enum class OsIconProvider(private val drawableRes: Int) {
    GROUP(R.drawable.ic_group),
    SHARED_GROUP(R.drawable.ic_group_shared);

    fun getDrawable(context: Context): Drawable? = ContextCompat.getDrawable(context, drawableRes)

    companion object {
        /**
         * The icon of a group row.
         */
        fun getDrawableIcon(context: Context): Drawable? = GROUP.getDrawable(context)
    }
}
