/*
 * Sets up the chat screen. It takes its title from an open_chat_id extra, registers the
 * lethe_messages channel, and shows text from PushTokenStore in one TextView until the screen is
 * destroyed.
 */
package online.eldefen.app

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs the launch intent through the same path as later intents, so a tap that starts the
        // activity also sets the title.
        onNewIntent(intent)
        val channel = NotificationChannel("lethe_messages", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        val text = TextView(this)
        setContentView(text)
        PushTokenStore.setDeliverCallback { runOnUiThread { text.text = it } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.getStringExtra("open_chat_id")?.let { title = it }
    }

    override fun onDestroy() {
        // Unregistering here stops later deliveries from writing into a destroyed view.
        PushTokenStore.clearDeliverCallback()
        super.onDestroy()
    }
}
