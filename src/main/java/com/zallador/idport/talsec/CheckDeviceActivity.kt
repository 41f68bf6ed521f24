package com.zallador.idport.talsec

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.ui2.CheckStateGroupAdapter
import security.biometric.BiometricChecker
import security.biometric.BiometricChecker.BiometricStatus
import com.zallador.idport.IDportApplication
import com.zallador.idport.R
import com.zallador.idport.base.ViewModelCoreActivity
import app.input2.InputDispatcher
import Outcomes.Either
import app.resource.ViewIds
import app.spoc.settings.ConfigAssetReaderFactory
import app.spoc.settings.ConfigClient
import app.security.threat.ThreatItem
import timber.log.Timber
import app.auth.AppPreferences
import app.auth.SpocUtils
import eu.inloop.viewmodel.IView

class CheckDeviceActivity : ViewModelCoreActivity<IView, Nothing>(), Observer<Unit> {
    /**
     * Assigned in onCreate; the touch hooks and onChanged read it, so access before onCreate would
     * throw.
     */
    private lateinit var adapter: CheckStateGroupAdapter
    /**
     * Filled by applySpocTheme before the adapter is built; if the theme cannot be loaded, these
     * stay 0 and the adapter receives 0 for each color.
     */
    private var separatorColor: Int = 0
    private var labelColor: Int = 0
    private var navbarBgColor: Int = 0

    companion object IntentFactory {
        fun createIntent(context: Context): Intent = Intent(context, CheckDeviceActivity::class.java)
    }

    /**
     * Finishes with a slide-down exit animation instead of the default back transition.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down)
    }

    private fun onSecurityStateChanged(
        old: Boolean,
        new: Boolean,
    ) {
        // Acting only on a change stops the per-event dispatch hooks from redrawing the row on
        // every touch; for example, a run of non-consumed touches leaves isSecure true and causes
        // at most one refresh.
        if (old != new) {
            ThreatItem.Obfuscation.isSecure = new
            // groupPosition may be null; in that case the new state is stored but no row is
            // redrawn.
            adapter.groupPosition?.let {
                adapter.notifyItemChanged(it)
            }
        }
    }

    override fun getErrorCode(): String = "T1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_device)
        setupActionBar(1, getText(R.string.check_device_title))

        // Must run before the adapter is created, because it fills labelColor, separatorColor and
        // navbarBgColor, and those Int values are passed to the constructor.
        applySpocTheme()

        adapter =
            CheckStateGroupAdapter(
                IDportApplication.getThreatConfig().threatGroups,
                labelColor,
                separatorColor,
                navbarBgColor,
            )

        val layoutManager = LinearLayoutManager(this)
        val animator: SimpleItemAnimator? =
            findViewById<RecyclerView>(ViewIds.recyclerCheckDevice).itemAnimator as SimpleItemAnimator?
        animator?.supportsChangeAnimations = false

        findViewById<RecyclerView>(ViewIds.recyclerCheckDevice).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.recyclerCheckDevice).adapter = adapter

        // Each restartEvent emission calls onChanged, which rebinds the whole list.
        IDportApplication.getThreatConfig().restartEvent.observe(this, this)

        refreshBiometricState()
    }

    private fun refreshBiometricState() {
        val biometricChecker = BiometricChecker(this)
        val biometricStatus = biometricChecker.checkAvailability()
        // OK marks the item secure. NOT_ENROLLED marks it insecure and switches to the second
        // negative text only if the group defines one; otherwise usedNokResource keeps its
        // previous value. Any other status uses the group's default negative text.
        when (biometricStatus) {
            BiometricStatus.OK -> {
                ThreatItem.Miscellaneous.run {
                    isSecure = true
                }
            }
            BiometricStatus.NOT_ENROLLED -> {
                ThreatItem.Miscellaneous.run {
                    isSecure = false
                    group.negativeResourceIdOption2?.let { usedNokResource = it }
                }
            }
            else -> {
                ThreatItem.Miscellaneous.run {
                    isSecure = false
                    usedNokResource = group.negativeResourceId
                }
            }
        }
    }

    private fun applySpocTheme() {
        try {
            val prefs = AppPreferences.getInstance(context)
            val spocManagerEither = ConfigClient.create(context)
            val spocManager: ConfigClient =
                when (spocManagerEither) {
                    is Either.Left -> {
                        // The exception is caught at the end of this method, so a failed client
                        // creation only leaves the color fields and views unchanged.
                        throw RuntimeException("Failed to create SpocManager instance.")
                    }
                    is Either.Right -> {
                        spocManagerEither.right
                    }
                }

            val domain = prefs.tmpDomain
            val spocConfig = spocManager.getConfig(domain)

            // Returns before any color is assigned, so the three color fields keep their earlier
            // values.
            if (spocConfig == null) {
                Timber.e("SpocConfig not found for domain: $domain")
                return
            }

            val spocReader = ConfigAssetReaderFactory.createReader(spocConfig)

            // The dark-mode preference chooses between the "dark."-prefixed keys and the plain
            // keys for every color below.
            val isDarkMode = prefs.isAllowDarkMode

            val (navbarTextColor, navbarBgColor, statusBarColor) =
                if (isDarkMode) {
                    Triple(
                        spocReader.getColor("dark.main.navbar.text"),
                        spocReader.getColor("dark.main.navbar.bg"),
                        spocReader.getColor("dark.main.statusbar.bg"),
                    )
                } else {
                    Triple(
                        spocReader.getColor("main.navbar.text"),
                        spocReader.getColor("main.navbar.bg"),
                        spocReader.getColor("main.statusbar.bg"),
                    )
                }

            val (listBg, listSep, listLabel) =
                if (isDarkMode) {
                    Triple(
                        spocReader.getColor("dark.list.bg"),
                        spocReader.getColor("dark.list.separator"),
                        spocReader.getColor("dark.list.label"),
                    )
                } else {
                    Triple(
                        spocReader.getColor("list.bg"),
                        spocReader.getColor("list.separator"),
                        spocReader.getColor("list.label"),
                    )
                }

            // Only these three colors are kept for the adapter; the others are applied straight to
            // views below.
            this.navbarBgColor = navbarBgColor
            this.separatorColor = listSep
            this.labelColor = listLabel

            // Apply colors
            val layoutRoot =
                findViewById<android.widget.FrameLayout>(
                    ViewIds.layoutRootCheckDevice,
                )
            layoutRoot.setBackgroundColor(listBg)

            SpocUtils.setStatusBarColor(this, statusBarColor)
            SpocUtils.setActionBarIconTint(this, navbarTextColor)
            findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar).setTitleTextColor(navbarTextColor)
            findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar).setBackgroundColor(navbarBgColor)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        if (InputDispatcher.consumeEvent(ev)) {
            onSecurityStateChanged(
                old = ThreatItem.Obfuscation.isSecure,
                new = false,
            )
            return true
        } else {
            onSecurityStateChanged(
                old = ThreatItem.Obfuscation.isSecure,
                new = true,
            )
        }
        return super.dispatchGenericMotionEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Unlike generic motion events, touches always reach super; the consume result only sets
        // the state, so a consumed touch sets isSecure to false and is still dispatched.
        val current = !InputDispatcher.consumeEvent(ev)
        onSecurityStateChanged(ThreatItem.Obfuscation.isSecure, current)
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_check_device, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // There is no return here, so after opening the about screen the method falls through
            // to super.
            R.id.actionAbout -> {
                val i = TalsecAboutActivity.createIntent(context)
                startActivity(i)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebinds every row so the adapter reads the current ThreatItem states again.
     */
    override fun onChanged(value: Unit) {
        adapter.notifyDataSetChanged()
    }
}
