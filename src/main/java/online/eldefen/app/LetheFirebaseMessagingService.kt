/*
 * Turns incoming FCM messages into chat notifications that open MainActivity on the given chat,
 * and passes each refreshed token to PushTokenStore. Only messages carrying data.chatId produce a
 * notification.
 */
package online.eldefen.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Клиент FCM ([com.google.firebase.messaging.FirebaseMessagingService]).
 * Payload: notification (title/body) + data.chatId, data.messageId.
 */
class LetheFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        PushTokenStore.setLatestToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Without a chatId nothing is shown, even if the message has a title and body.
        val chatId = message.data["chatId"] ?: return
        val title =
            message.notification?.title
                ?: getString(R.string.app_name)
        val body = message.notification?.body ?: ""
        val open =
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("open_chat_id", chatId)
            }
        // The request code comes from the chatId hash, so each chat keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras when the same chat notifies again.
        val pending =
            PendingIntent.getActivity(
                this,
                chatId.hashCode(),
                open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        val n =
            NotificationCompat.Builder(this, "lethe_messages")
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Messages without messageId all fall back to "0", so within one chat they share an id and
        // replace each other.
        val idSource = message.data["messageId"] ?: "0"
        // Masking the sign bit keeps the id non-negative, e.g. a hash of -5 becomes 2147483643.
        val id = idSource.hashCode() and 0x7fffffff
        // The tag is per chat, so equal ids in different chats do not collide.
        nm.notify("lethe_${chatId}", id, n)
    }
}
