/*
 * Builds the settings screen: each preference row is looked up in the inflated layout, given its
 * current value from AppUtils preferences and wired to a listener object that receives the row,
 * its display and value lists, and a numeric selector. The theme, color-mode and
 * Bluetooth-protocol dropdowns follow one pattern. A stored value is mapped to an index in a
 * values array, and the name at that index is shown. The language dropdown instead builds its own
 * label and code arrays from LocaleCodes, filling a ConnectCallback that its listener also
 * receives. onResume re-syncs the earbuds popup switch with the overlay permission, and the
 * companion's loadWebPage configures a WebView before starting a load.
 */
package bz.zaa.mibudsm8.ui.activities

import app.headset.ui2.BaseActivity
import app.headset.ui2.DropdownValueListener
import app.headset.ui2.HeadsetClickListener
import app.headset.ui2.LanguageValueListener
import app.headset.ui2.LoadingWebViewClient
import app.headset.ui2.SettingsClickListener
import app.headset.ui2.SettingsClickListener2
import app.headset.ui2.SwitchClickListener
import app.connect.ConnectCallback
import compat.CheckedChangeListener
import app.messages.RemoteMessage
import app.ui.LocaleCodes
import app.util.SettingsCallbacks
import app.util2.AppUtils
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Pair
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import bz.zaa.mibudsm8.R
import bz.zaa.viewm8.preference.PreferenceDropdown
import bz.zaa.viewm8.preference.PreferenceRightArrow
import bz.zaa.viewm8.preference.PreferenceSwitchButton
import com.google.android.material.appbar.MaterialToolbar
import java.util.Calendar
import java.util.Locale

class SettingsActivity : BaseActivity() {

    val privacyAssetUrl: String = "file:///android_asset/www/privacy.html"
    /**
     * Computed on every read, so a changed key_developer_site preference takes effect without
     * recreating the activity. The page path is appended to the stored base as is, so that base
     * needs its trailing slash.
     */
    val privacyUrl: String get() = AppUtils.getStringPref("key_developer_site", "https://developer.example/") + "apps/mibudsm8/privacy.html"
    /**
     * Same base-URL rule as privacyUrl, with a different page path appended.
     */
    val faqUrl: String get() = AppUtils.getStringPref("key_developer_site", "https://developer.example/") + "apps/mibudsm8/faq.html"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar lookup is nullable, so a layout without it skips action-bar setup instead of
        // throwing.
        findViewById<MaterialToolbar?>(R.id.toolbar)?.run {
            setSupportActionBar(this)
            setNavigationOnClickListener(SettingsClickListener2(this@SettingsActivity,0))
        }
        // Runs after setSupportActionBar so the toolbar installed above is the action bar that
        // receives the title.
        supportActionBar?.setTitle(R.string.menu_settings_dialog)

        val messages: List<RemoteMessage?> = AppUtils.getRemoteMessages()

        findViewById<PreferenceRightArrow>(R.id.use_manual)!!.run {
            setOnClickListener(
                HeadsetClickListener(this@SettingsActivity, messages, this, 1)
            )
            // The remind text is on when at least one message has isPending() false; a null
            // element in the list makes the !! throw.
            if (messages.isNotEmpty()) {
                setRemindTextEnable(messages.find { !it!!.isPending() } != null)
            } else {
                setRemindTextEnable(false)
            }
        }
        // Repeats the remind-text decision and also shows or hides the divider row, which is GONE
        // when there are no messages.
        if (messages.isEmpty()) {
            findViewById<View?>(R.id.line_for_manual)?.visibility = View.GONE
            findViewById<PreferenceRightArrow>(R.id.use_manual)!!.setRemindTextEnable(false)
        } else {
            findViewById<View?>(R.id.line_for_manual)?.visibility = View.VISIBLE
            findViewById<PreferenceRightArrow>(R.id.use_manual)!!.setRemindTextEnable(messages.find { !it!!.isPending() } != null)
        }

        // The names and values arrays are parallel: the value at index i is what gets stored, the
        // name at index i is what is shown. Both need the same length and at least one entry for
        // textValues[selectedIndex] to exist.
        findViewById<PreferenceDropdown>(R.id.theme_mode)!!.run {
            val textValues = resources.getTextArray(R.array.theme_modes_names)
                .map(CharSequence::toString)

            val stateValues = resources.getTextArray(R.array.theme_modes_values)
                .map(CharSequence::toString)

            // indexOf gives -1 for a stored value missing from the array; takeIf turns that into
            // null and the elvis falls back to 0, so an unknown or stale value shows the first
            // entry.
            val selectedIndex = stateValues.indexOf(AppUtils.getStringPref(
                "key_ui_theme",
                "MODE_NIGHT_FOLLOW_SYSTEM"
            )).takeIf { it != -1 } ?: 0

            setListItems(textValues)
            setSelectedIndex(selectedIndex)
            setSubtitle(textValues[selectedIndex])
            setOnValueChangeListener(
                DropdownValueListener(stateValues, this, textValues, 1)
            )
        }

        // Same index-mapping pattern as the theme dropdown, over the color-mode arrays and
        // key_ui_color_mode.
        findViewById<PreferenceDropdown>(R.id.color_mode)!!.run {
            val textModeValues = resources.getTextArray(R.array.color_modes_names)
                .map(CharSequence::toString)

            val stateModeValues = resources.getTextArray(R.array.color_modes_values)
                .map(CharSequence::toString)

            val selectedIndex = stateModeValues.indexOf(AppUtils.getStringPref(
                "key_ui_color_mode",
                "battery_icons_color"
            )).takeIf { it != -1 } ?: 0

            setListItems(textModeValues)
            setSelectedIndex(selectedIndex)
            setSubtitle(textModeValues[selectedIndex])

            setOnValueChangeListener(
                DropdownValueListener(stateModeValues, this, textModeValues,2)
            )
        }

        findViewById<PreferenceDropdown>(R.id.language)!!.let {
            // The callback starts with an empty HashMap that the loop below fills with
            // index-to-(code, Locale) pairs; the same callback is later handed to
            // LanguageValueListener.
            val callback = ConnectCallback().apply {
                this.activity = this@SettingsActivity
                this.locales = HashMap()
            }
            // apply returns the receiver and sort() works in place, so SUPPORTED_LOCALES itself
            // ends up sorted, not a copy; that order fixes every dropdown index below.
            val languageCodes = LocaleCodes.SUPPORTED_LOCALES.apply {
                if (this.size > 1) sort()
            }
            for (i in 0..<languageCodes.size) {
                // A code such as "pt-BR" splits into language "pt" and country "BR"; "fr" has no
                // second part and gets an empty country.
                val localeParts = languageCodes[i].split("-")
                callback.locales[i] = Pair(
                    languageCodes[i],
                    Locale(
                        localeParts[0],
                        if (localeParts.size > 1) localeParts[1] else ""
                    )
                )
            }

            // languages labels
            val languages = Array(callback.locales.size) { "" }
            // Both arrays are sized from the map, whose keys are exactly 0 up to size minus one
            // from the loop above, so each key fills one slot.
            val codes = Array(callback.locales.size) { "" }
            val localeKeys = callback.locales.keys
            for (key in localeKeys) {
                val locale = callback.getLocale(key!!)
                // With a country, the label is formatCode(country), the capitalized display
                // language and the display country in parentheses, both named in that locale's own
                // language. Without a country it is formatCode(language) and the display language.
                languages[key] = locale.country?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    String.format("%s %s (%s)",
                        ConnectCallback.formatCode(it),
                        locale.getDisplayLanguage(locale).takeIf {
                            it.isNotEmpty()
                        }?.let {
                            // Subtracting 32 from the first character maps ASCII a to z onto A to
                            // Z, e.g. 'e' (101) becomes 'E' (69).
                            if (it[0].isLowerCase())
                                (it[0] - 32).toString() + it.substring(1)
                            else it
                        } ?: "",
                        locale.getDisplayCountry(locale)
                    )
                } ?: run {
                    String.format("%s %s",
                        ConnectCallback.formatCode(locale.language),
                        locale.getDisplayLanguage(locale).takeIf {
                            it.isNotEmpty()
                        }?.let {
                            // This branch capitalizes the first character with
                            // uppercase(Locale.ROOT) instead.
                            it.substring(0, 1).uppercase(Locale.ROOT) + it.substring(1)
                        } ?: ""
                    )
                }
                // codes holds the raw code at the same index as its label, so a selected index
                // maps straight back to a code.
                codes[key] = callback.locales[key]!!.first
            }

            // normalizes "ll-rCC" / "ll_CC" resource qualifiers to "ll-CC"
            val systemLanguage = resources.getString(R.string.locale_language_code_and_country)
                .run {
                    if (contains("-")) {
                        val parts = split("-")
                        val language = parts[0]
                        val country = if (parts.size > 1) {
                            val cnt = parts[1].uppercase()
                            // The country part is already upper-cased here, so for "pt-rBR" cnt is
                            // "RBR", length 3, and dropping the leading R yields "pt-BR"; a
                            // two-letter "US" is kept as is.
                            if (cnt.length > 2 && (cnt[0] == 'r' || cnt[0] == 'R')) {
                                cnt.substring(1)
                            } else cnt
                        } else ""
                        language + if (country.isNotEmpty()) "-$country" else ""
                    } else if (contains("_")) {
                        val parts = split("_")
                        val language = parts[0]
                        val country = if (parts.size > 1) {
                            val cnt = parts[1].uppercase()
                            if (cnt.length > 2 && (cnt[0] == 'r' || cnt[0] == 'R')) {
                                cnt.substring(1)
                            } else cnt
                        } else ""
                        language + if (country.isNotEmpty()) "-$country" else ""
                    } else this

                }

            // When no language is stored yet, the normalized system language is saved first; the
            // lookup below reads key_ui_language again after this call.
            if (AppUtils.getStringPref("key_ui_language", "").isNullOrEmpty())
                AppUtils.saveLanguage(systemLanguage)

            // An index of -1, a stored code not among the supported ones, falls back to entry 0,
            // the first code in sorted order.
            val languageSelectionIndex = codes.indexOf(
                AppUtils.getStringPref(
                    "key_ui_language", ""
                )
            ).takeIf { it != -1 } ?: 0

            it.setListItems(languages.toList())
            it.setSelectedIndex(languageSelectionIndex)
            it.setSubtitle(languages[languageSelectionIndex])

            // The listener gets the system language as a Locale: "pt-BR" becomes Locale("pt",
            // "BR"), while a code without a hyphen uses the language-only constructor.
            it.setOnValueChangeListener(
                LanguageValueListener(
                    codes, it, languages, callback,
                    if (systemLanguage.contains("-"))
                        Locale(
                            systemLanguage.split("-")[0],
                            systemLanguage.split("-")[1]
                        )
                    else Locale(systemLanguage),
                    this@SettingsActivity
                )
            )
        }

        // The switch shows the stored flag; the checked-change callback and the click listener are
        // separate objects, and the click listener receives the switch itself.
        findViewById<PreferenceSwitchButton>(R.id.use_alternative_server)!!.run {
            setSwitch(AppUtils.getBooleanPref("key_alternative_server", false))
            setOnCheckedChangeCallback(SettingsCallbacks(3))
            setOnClickListener(
                SwitchClickListener(this, 0)
            )
        }

        findViewById<PreferenceSwitchButton>(R.id.earbuds_popup)!!.run {
            // Below API 23 the row is hidden and left unwired; Settings.canDrawOverlays, used in
            // onResume, exists only from API 23.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) visibility =  View.GONE
            else {
                setSwitch(AppUtils.getBooleanPref("key_show_earbuds_popup_dialog", false))
                setOnCheckedChangeCallback(CheckedChangeListener(3, this@SettingsActivity))
                setOnClickListener(
                    SettingsClickListener(2, this@SettingsActivity, this)
                )
            }
        }
        // Kept in a local so the click listener attached below can receive the switch; the second
        // lookup by the same id returns this same row.
        val earbudsAnimation = findViewById<PreferenceSwitchButton>(R.id.earbuds_animation)!!
        earbudsAnimation.run {
            setSwitch(AppUtils.getBooleanPref("key_show_earbuds_animation", false))
            setOnCheckedChangeCallback(SettingsCallbacks(4))
        }
        findViewById<View>(R.id.earbuds_animation)!!.run {
            setOnClickListener(
                SwitchClickListener(earbudsAnimation, 1)
            )
        }

        findViewById<PreferenceDropdown>(R.id.bt_protocol)!!.run {
            val titleValues = resources.getTextArray(R.array.bt_protocols_names)
                .map(CharSequence::toString)

            val protocolValues = resources.getTextArray(R.array.bt_protocols_values)
                .map(CharSequence::toString)

            // When the preference is absent, the default value is looked up in protocolValues like
            // any stored one, with index 0 as the fallback.
            val selectedItem = AppUtils
                .getStringPref("key_bluetooth_spp_uuid", "bluetooth_spp_xiaomi")

            val selectedIndex = protocolValues.indexOf(selectedItem).takeIf { it != -1 } ?: 0

            setListItems(titleValues)
            setSelectedIndex(selectedIndex)
            setSubtitle(titleValues[selectedIndex])
            setOnValueChangeListener(
                DropdownValueListener(protocolValues, this, titleValues,0)
            )
        }
        findViewById<View>(R.id.supported_headsets)!!.run {
            setOnClickListener(
                SettingsClickListener2(this@SettingsActivity, 6)
            )
        }

        // The row is hidden, yet its listener is still attached, so showing it only needs a
        // visibility change.
        findViewById<View>(R.id.message_log)!!.run {
            visibility = View.GONE
            setOnClickListener(
                SettingsClickListener2(this@SettingsActivity, 7)
            )
        }

        findViewById<View>(R.id.help)!!.run {
            setOnClickListener(
                SettingsClickListener2(this@SettingsActivity, 1)
            )
        }
        findViewById<View>(R.id.privacy_policy)!!.run {
            setOnClickListener(
                SettingsClickListener2(this@SettingsActivity, 2)
            )
        }
        findViewById<View>(R.id.faq)!!.run {
            setOnClickListener(
                SettingsClickListener(1, this@SettingsActivity, this)
            )
        }
        // These two lookups are nullable, so a layout lacking eula or open_source skips them,
        // unlike the !! lookups, which throw.
        findViewById<View?>(R.id.eula)?.run {
            setOnClickListener(
                SettingsClickListener2(this@SettingsActivity, 3)
            )
        }
        findViewById<View?>(R.id.open_source)?.run {
            setOnClickListener(
                SettingsClickListener2(this@SettingsActivity, 4)
            )
        }
        findViewById<View>(R.id.changelog)!!.run {
            setOnClickListener(
                SettingsClickListener2(this@SettingsActivity, 5)
            )
        }

        // Year range from a fixed start year to the current year, read from Calendar each time the
        // screen is created.
        val copyright = "\u24B8 2021-" + Calendar.getInstance()[Calendar.YEAR]

        findViewById<TextView>(R.id.author)!!.run {
            text = String.format(
                "%s, %s\n%s",
                copyright,
                "Sample Developer",
                "developer@developer.example"
            )
        }
    }

    /**
     * Re-evaluated on every resume, so the switch reflects an overlay permission granted or
     * revoked while the screen was away. It is on only when the stored flag is true and the
     * permission is held. The && short-circuits on the SDK check, so canDrawOverlays is never
     * called below API 23, where the switch is simply false.
     */
    override fun onResume() {
        super.onResume()
        findViewById<PreferenceSwitchButton>(R.id.earbuds_popup)!!.setSwitch(
            AppUtils.getBooleanPref(
                "key_show_earbuds_popup_dialog",
                false
            ) &&
                    (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(
                this
            )
        )
    }

    /**
     * Layout resource returned to BaseActivity; the !! lookups in onCreate and onResume throw if
     * their ids are missing from it.
     */
    override fun getLayoutId(): Int = R.layout.activity_settings_dialog

    companion object {

        const val DEFAULT_VALUE = 0

        /**
         * Configures the WebView, attaches a client holding the progress bar and the alternate
         * URL, then starts loading assetUri.
         */
        @JvmStatic
        fun loadWebPage(web: WebView, progressBar: ProgressBar, assetUri: String, fullVersionUrl: String?) {
            web.settings.run {
                // LOAD_NO_CACHE skips the WebView cache for these loads.
                cacheMode = WebSettings.LOAD_NO_CACHE
                blockNetworkImage = false
                loadsImagesAutomatically = true
                setGeolocationEnabled(false)
                setNeedInitialFocus(false)
                domStorageEnabled = true
                saveFormData = false
                // textZoom is a percentage, so 80 renders text at four fifths of its default size.
                textZoom = 80
            }
            // Settings and client are set before loadUrl so the very first load already uses them;
            // fullVersionUrl, possibly null, and the progress bar go only to the client.
            web.webViewClient = LoadingWebViewClient(
                fullVersionUrl,
                progressBar
            )
            web.loadUrl(assetUri)
        }
    }
}
