/*
 * Stores and reads strings in the private share_payed preferences file; apply() saves
 * asynchronously, and getString gives null for a key never stored.
 */
package com.gallabex.mobi

import android.content.Context

object SharePayed {

    private const val PREFS_NAME = "share_payed"

    fun putString(key: String, value: String, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getString(key: String, context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null)
    }
}
