/*
 * Handles a tap in the share-log dialog. The tapped OptionItem is looked up by row index, and its
 * label is formatted into the subject string. The current log file is exposed through the app's
 * FileProvider. A chooser limited by a mailto selector is then started from the settings activity.
 * The captured list, holder and activity come from the constructor and are checked on each tap.
 */
package app.headset.ui2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;

import androidx.core.content.FileProvider;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;

import app.logcat.LogFiles;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import kotlin.jvm.internal.Ref;

import menu.OptionItem;
import menu.OptionList;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.AbstractList;
import java.util.Locale;

/**
 * Builds an email send intent for the chosen share option. The subject names the option. The log
 * file is attached. The cancel row (type 4) builds none: the dialog closes on any row.
 */
public final class ShareDialogClickListener implements DialogInterface.OnClickListener {

    public final OptionList menu;
    public final View view;
    public final Ref.ObjectRef manager;
    public final SettingsActivity activity;

    public ShareDialogClickListener(OptionList shareMenu, View view, Ref.ObjectRef managerHolder, SettingsActivity settingsActivity) {
        this.menu = shareMenu;
        this.view = view;
        this.manager = managerHolder;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int defaultValue = SettingsActivity.DEFAULT_VALUE;
        AbstractList list = this.menu;
        // The captured menu, holder and activity must be non-null; these Kotlin checks throw
        // before the tap is handled.
        Intrinsics.checkNotNullParameter(list, "$menu");
        Ref.ObjectRef bindingHolder = this.manager;
        Intrinsics.checkNotNullParameter(bindingHolder, "$manager");
        SettingsActivity settingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        // The dialog's row index maps directly to a list position, so the option list must hold
        // the rows in the order they are shown.
        OptionItem shareOption = (OptionItem) list.get(i);
        Intrinsics.checkNotNull(shareOption);
        if (shareOption.type == 4) {
            return;
        }
        // The label is resolved with the view's resources and passed as the format argument of
        // log_share_intent_title.
        String string = this.view.getResources().getString(shareOption.labelRes);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", settingsActivity.getResources().getString(R.string.log_share_intent_title, string));
        int defaultFlag = OptionList.DEFAULT_FLAG;
        String string2;
        if (shareOption.type != 4) {
            File file = LogFiles.logFile;
            Uri uri = null;
            // With no log file, uri stays null and the mail is sent without an attachment.
            if (file != null) {
                try {
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared by the app; any exception leaves uri null, so the mail
                    // is still sent without the file.
                    uri = FileProvider.getUriForFile(settingsActivity, settingsActivity.getPackageName() + ".provider", file);
                } catch (Exception unused) {
                }
                if (uri != null) {
                    // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION.
                    settingsActivity.grantUriPermission(settingsActivity.getPackageName(), uri, 1);
                }
            }
            // A null uri still puts a STREAM extra, with a null value.
            intent.putExtra("android.intent.extra.STREAM", uri);
            string2 = settingsActivity.getString(R.string.log_share_intent_email_body);
        } else {
            Configuration configuration = Resources.getSystem().getConfiguration();
            LocaleListCompat localeList;
            if (Build.VERSION.SDK_INT >= 24) {
                LocaleList locales = configuration.getLocales();
                localeList = LocaleListCompat.wrap(locales);
            } else {
                localeList = ConfigurationCompat.getLocales(configuration);
            }
            Locale locale = localeList.get(0);
            String exportLanguageCode = null;
            if (locale != null) {
                exportLanguageCode = locale.getLanguage();
            }
            if (exportLanguageCode == null) {
                exportLanguageCode = "unknown";
            }
            string2 = settingsActivity.getString(R.string.log_share_intent_email_body_no_logs, exportLanguageCode);
        }
        intent.putExtra("android.intent.extra.TEXT", string2);
        // EXTRA_EMAIL takes a String array, here with one recipient.
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
        Intent intent2 = new Intent("android.intent.action.SENDTO");
        intent2.setData(Uri.parse("mailto:"));
        // The SENDTO mailto: selector limits the chooser to apps that handle mail links, while the
        // SEND intent still carries the subject, body and attachment.
        intent.setSelector(intent2);
        settingsActivity.startActivity(Intent.createChooser(intent, settingsActivity.getString(R.string.log_share_chooser_title)));
    }
}
