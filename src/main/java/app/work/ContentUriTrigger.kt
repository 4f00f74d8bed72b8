/*
 * Holds a content URI and whether its descendants also match; equality needs the exact same class,
 * URI and flag.
 */
package app.work

import android.net.Uri

class ContentUriTrigger(val triggerForDescendants: Boolean, val uri: Uri) {

    override fun equals(obj: Any?): Boolean {
        if (this === obj)
            return true
        else if (obj != null && this.javaClass == obj.javaClass) {
            val that = obj as ContentUriTrigger
            if (this.uri != that.uri)
                return false
            else
                return this.triggerForDescendants == that.triggerForDescendants
        }
        return false
    }

    /**
     * Example: a true flag gives uri.hashCode() * 31 + 1231, a false one adds 1237 instead.
     */
    override fun hashCode(): Int {
        val prime = 31
        val uriHash = this.uri.hashCode() * prime
        val flagHash: Int
        if (this.triggerForDescendants) {
            flagHash = 1231
        } else {
            flagHash = 1237
        }

        return uriHash + flagHash
    }
}
