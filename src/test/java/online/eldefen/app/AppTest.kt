/*
 * Robolectric tests drive LetheFirebaseMessagingService directly and check what reaches
 * MainActivity. One test sends messages through handleIntent and inspects the posted notification
 * and its tap intent. The other sends tokens through onNewToken and watches the activity's
 * TextView before and after it is destroyed.
 */
package online.eldefen.app

import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Robolectric.buildService
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val service = buildService(LetheFirebaseMessagingService::class.java).create().get()
    private val nm = service.getSystemService(NotificationManager::class.java)!!

    @Test
    fun messageNotificationOpensItsChat() {
        // Sends one message without chatId and one with c1; single() below throws unless exactly
        // one notification ends up posted.
        for (chatId in listOf(null, "c1")) {
            service.handleIntent(
                Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("chatId", chatId)
                    .putExtra("gcm.n.e", "1").putExtra("gcm.notification.title", "T").putExtra("gcm.notification.body", "B"),
            )
        }
        val posted = nm.activeNotifications.single()
        val n = posted.notification
        val tap = shadowOf(n.contentIntent).savedIntent
        // Joins tag, title, text and tap target into one string, so one assertion covers all four.
        val shown = "${posted.tag} ${n.extras["android.title"]} ${n.extras["android.text"]} ${tap.component?.shortClassName}"
        assertEquals("lethe_c1 T B .MainActivity", shown)
        assertEquals("c1", buildActivity(MainActivity::class.java, tap).setup().get().title)
    }

    @Test
    fun launcherStartsMainActivity() {
        service.onNewToken("t1")
        val started = buildActivity(MainActivity::class.java).setup()
        // The launch intent has no open_chat_id, so the title comes from the default.
        assertEquals("Chat", started.get().title)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("lethe_messages").importance)
        val text = shadowOf(started.get()).contentView as TextView
        assertEquals("t1", text.text)
        service.onNewToken("t2")
        started.destroy()
        service.onNewToken("t3")
        // t3 arrives after destroy, so the view keeps t2 while the store's current token moves on
        // to t3.
        assertEquals("t2 t3", "${text.text} ${PushTokenStore.current()}")
    }
}
