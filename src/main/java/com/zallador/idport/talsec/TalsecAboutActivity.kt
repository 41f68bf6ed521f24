/*
 * Builds its layout in code as a scrolling vertical list. For each threat group of
 * ThreatEventHandler, the list shows a bold title and the text for that check passing. The up
 * button closes the screen.
 */
package com.zallador.idport.talsec

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.security.threat.ThreatEventHandler
import com.zallador.idport.base.ViewModelCoreActivity
import eu.inloop.viewmodel.IView

/**
 * Tells what the device check looks at: each check's title and what it means when it passes.
 * Opened from the device check's menu; it has no view model.
 */
class TalsecAboutActivity : ViewModelCoreActivity<IView, Nothing>() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, TalsecAboutActivity::class.java)
    }

    override fun getErrorCode(): String = "T2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp in pixels. At density 2.0 this is 32 px, used as the outer padding and as the gap
        // above each title.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        for (item in ThreatEventHandler.threatGroups) {
            content.addView(TextView(this).apply {
                setText(item.group.titleResourceId)
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                // A full gap above each title and a quarter of it below (8 px at density 2.0) keep
                // each title close to its own text.
                setPadding(0, padding, 0, padding / 4)
            })
            content.addView(TextView(this).apply { setText(item.group.positiveResourceId) })
        }
        setContentView(ScrollView(this).apply { addView(content) })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the action bar's up arrow enabled in onCreate; finishing returns to the
        // screen that opened this one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
