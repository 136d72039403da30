// Stand-in for the Mindbox SDK's Firebase push provider.
package cloud.mindbox.mindbox_firebase

import com.google.firebase.messaging.RemoteMessage

import unnamed.PushService

object MindboxFirebase : PushService {
  override fun dataOf(message: Any) = (message as? RemoteMessage)?.data
}
