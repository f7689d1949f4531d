/*
 * Keeps the latest push token and forwards it to at most one callback.
 */
package online.eldefen.app

import java.util.concurrent.atomic.AtomicReference

object PushTokenStore {
    private val latest = AtomicReference<String?>(null)

    fun setLatestToken(token: String) {
        latest.set(token)
        deliver?.invoke(token)
    }

    fun current(): String? = latest.get()

    @Volatile private var deliver: ((String) -> Unit)? = null

    /**
     * A token that arrived before registration is replayed here at once.
     */
    fun setDeliverCallback(cb: ((String) -> Unit)?) {
        deliver = cb
        val t = latest.get()
        if (t != null && cb != null) {
            cb(t)
        }
    }

    fun clearDeliverCallback() {
        deliver = null
    }
}
