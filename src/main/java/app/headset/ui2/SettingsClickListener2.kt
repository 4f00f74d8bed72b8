/*
 * Handles clicks on settings rows, choosing the row by the index fixed at construction. Indexes 1
 * and 2 open full-screen dialogs that load a web page with a progress bar, 3 and 4 open developer
 * site pages in a browser, and the rest go back, show messages or open other screens.
 */
package app.headset.ui2

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import app.messages.ui.MessageDialog
import app.util2.AppUtils

import bz.zaa.mibudsm8.R
import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity
import bz.zaa.mibudsm8.ui.activities.SettingsActivity
import bz.zaa.mibudsm8.ui.activities.WidgetsActivity

internal class SettingsClickListener2(private val activity: SettingsActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> activity.onBackPressed()
            1 -> {
                // The view is inflated without a parent because the dialog attaches it through
                // setView.
                val dialog = AlertDialog.Builder(activity, R.style.NoTitleDialog).create()
                val layoutInflater = activity.layoutInflater
                val dialogView = layoutInflater.inflate(R.layout.fullscreen_dialog, null)
                dialog.setView(dialogView)
                dialog.show()
                // Each !! throws if the layout lacks that view, and by then the dialog is already
                // shown.
                val webView: WebView = dialogView.findViewById(R.id.webView)!!
                val webProgress: ProgressBar = dialogView.findViewById(R.id.progressBar)!!
                SettingsActivity.loadWebPage(webView, webProgress, activity.faqUrl, null)
                val closeDialog: Button = dialogView.findViewById(R.id.closeDialog)!!
                // The close button's listener gets this dialog's index, 1 here and 2 for the
                // privacy dialog.
                closeDialog.setOnClickListener(DialogDismissListener(dialog, 1))
            }
            2 -> {
                val dialog2 = AlertDialog.Builder(activity, R.style.NoTitleDialog).create()
                val layoutInflater2 = activity.layoutInflater
                val dialogView2 = layoutInflater2.inflate(R.layout.privacy_policy_dialog, null)
                dialog2.setView(dialogView2)
                dialog2.show()
                val webView2: WebView = dialogView2.findViewById(R.id.policyWebView)!!
                val webProgress2: ProgressBar = dialogView2.findViewById(R.id.progressBar)!!
                // Unlike the FAQ case, this passes an asset URL where the FAQ passes null.
                SettingsActivity.loadWebPage(webView2, webProgress2, activity.privacyUrl, activity.privacyAssetUrl)
                val closeDialog2: Button = dialogView2.findViewById(R.id.closeDialog)!!
                closeDialog2.setOnClickListener(DialogDismissListener(dialog2, 2))
            }
            3 -> activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(AppUtils.getStringPref("key_developer_site", "https://developer.example/") + "app")))
            4 -> activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(AppUtils.getStringPref("key_developer_site", "https://developer.example/") + "donate")))
            5 -> MessageDialog(activity, R.style.NoTitleDialog).show()
            // Any index not matched above, negatives included, falls through to the laboratory
            // screen on the next line.
            6 -> activity.startActivity(Intent(activity, WidgetsActivity::class.java))
            else -> activity.startActivity(Intent(activity, LaboratoryActivity::class.java))
        }
    }

}
