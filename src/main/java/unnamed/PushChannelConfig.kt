package unnamed

import android.app.NotificationManager

object PushChannelConfig {
  const val importance = NotificationManager.IMPORTANCE_HIGH
}
