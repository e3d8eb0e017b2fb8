// Stand-in for the TXT reader library's settings, which no registry here serves: keeps the page mode
// flag in SharedPreferences.
package com.bifan.txtreaderlib.main

import android.content.Context

object TxtConfig {

    private const val PREFS_NAME = "txt_config"
    private const val KEY_VERTICAL_PAGE_MODE = "isOnVerticalPageMode"

    fun saveIsOnVerticalPageMode(context: Context?, isOnVerticalPageMode: Boolean) {
        context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putBoolean(KEY_VERTICAL_PAGE_MODE, isOnVerticalPageMode)?.apply()
    }
}
