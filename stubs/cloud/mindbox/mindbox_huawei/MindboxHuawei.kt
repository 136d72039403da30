// Stand-in for the Mindbox SDK's Huawei push provider.
package cloud.mindbox.mindbox_huawei

import com.huawei.hms.push.RemoteMessage

import unnamed.PushService

object MindboxHuawei : PushService {
  override fun dataOf(message: Any) = (message as? RemoteMessage)?.dataOfMap
}
