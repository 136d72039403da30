/*
 * Gives the React Native host an autolinked package list that is always empty, so only packages
 * added elsewhere register modules.
 */
package unnamed

import com.facebook.react.ReactPackage

/**
 * What autolinking generates from the app's native npm dependencies. None of them is part of this
 * build, so it lists none.
 */
class AutolinkedPackageList(host: BaseReactNativeHost) {
  val packages: List<ReactPackage> = emptyList()
}
