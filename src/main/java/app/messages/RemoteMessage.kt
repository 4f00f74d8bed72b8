package app.messages

import app.util2.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A notice pushed by the developer through the remote config. validFrom and expireOn are
 * "yyyy-MM-dd'T'HH:mm:ss" times; the message is shown only between them.
 */
data class RemoteMessage(
    val id: Int,
    val message: String,
    val validFrom: String,
    val expireOn: String
) {
    /** Whether now lies between validFrom and expireOn; false when either time is unreadable. */
    val isValid: Boolean
        get() = try {
            val now = Date()
            !now.before(AppUtils.parseDate(validFrom)) && now.before(AppUtils.parseDate(expireOn))
        } catch (e: Exception) {
            false
        }

    /** Whether the message list has shown this message (stored per id). */
    val isRead: Boolean
        get() = AppUtils.getBooleanPref("remote_message_read_$id", false)

    /** Whether nothing is left pending for the user: the message was already read. */
    fun isPending(): Boolean = isRead

    /** The day the message starts, shown as its heading. */
    val title: String
        get() = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(AppUtils.parseDate(validFrom))
        } catch (e: Exception) {
            validFrom
        }

    val body: String
        get() = message
}
