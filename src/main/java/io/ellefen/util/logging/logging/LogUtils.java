/*
 * Builds a mail to customer care from a reason's subject and body strings, adding the app version,
 * Android release, device model and the current user id. It attaches the log file from UtilConfig
 * when that file exists, and opens a chooser. A device with no matching app gets a toast instead
 * of an exception.
 */
package io.ellefen.util.logging.logging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.privivex.R;

/**
 * Mails customer care: a subject and text for each reason, with the app's log file attached.
 */
public class LogUtils {

    /**
     * Not assigned in this class; while it is null the mail text shows "null" in its place.
     */
    public static String pppVersion;

    /**
     * Each reason pairs a subject and a body string resource. WANT_HOLD_ON and WHAT_TO_DO_HOLD_ON
     * share one body.
     */
    public enum EMAIL_REASON {
        APPEAL(R.string.appeal_subject, R.string.appeal_text_body),
        WANT_HOLD_ON(R.string.want_hold_on, R.string.free_two_months),
        WHAT_TO_DO_HOLD_ON(R.string.trial_sendlog_subject, R.string.free_two_months),
        PAYGATE(R.string.customer_care_paygate, R.string.paygate_text_body),
        NO_ONE_AROUND(R.string.no_one_around, R.string.no_one_around_text_body);

        final int subject;
        final int body;

        EMAIL_REASON(int subject, int body) {
            this.subject = subject;
            this.body = body;
        }
    }

    public static void sendLogs(Context context, EMAIL_REASON reason) {
        HPSUser user = HPSCurrentUser.getCurrentUser();
        String text = context.getString(reason.body) + "\n\n" + context.getString(R.string.app_name) + " " + pppVersion
                + ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL
                + (user == null ? "" : ", id " + user.getUserId());
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.mail_address_for_customer_care)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(reason.subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (UtilConfig.logFile != null && UtilConfig.logFile.exists()) {
            // The authority is the package name plus ".logs". It must match a FileProvider whose
            // paths cover the log file, or getUriForFile throws.
            Uri logs = FileProvider.getUriForFile(context, context.getPackageName() + ".logs", UtilConfig.logFile);
            intent.putExtra(Intent.EXTRA_STREAM, logs);
            // The read grant lets the chosen mail app open the attached file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an
            // Activity.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.customer_care))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_setup_mail_app, Toast.LENGTH_LONG).show();
        }
    }
}
