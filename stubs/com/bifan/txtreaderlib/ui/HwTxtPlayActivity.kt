// Stand-in for the TXT reader library's reader screen, which no registry here serves. A reader's page
// layout is a renderer and is not rebuilt: this activity shows the file's text plainly, scrolling.
package com.bifan.txtreaderlib.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import java.io.File

class HwTxtPlayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val textView = TextView(this)
        textView.setPadding(32, 32, 32, 32)
        intent.getStringExtra(FILE_PATH)?.let { textView.text = File(it).readText() }
        setContentView(ScrollView(this).apply { addView(textView) })
    }

    companion object {
        const val FILE_PATH = "FilePath"

        fun loadTxtFile(context: Context?, filePath: String) {
            context?.startActivity(Intent(context, HwTxtPlayActivity::class.java).putExtra(FILE_PATH, filePath))
        }
    }
}
