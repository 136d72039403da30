/*
 * Turns the app's native module constructors into React packages. Each package keeps constructor
 * references. When React builds its context, each constructor is called with that context to make
 * one module.
 */
package unnamed

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.ixnonex.badge.BadgeModule
import com.ixnonex.huaweiInstallReferrer.HuaweiInstallReferrerModule
import com.ixnonex.keyboardHeight.KeyboardHeightModule
import com.ixnonex.mindbox.MindboxModule

/** A package that registers the app's own native modules. */
open class ModulesPackage(private vararg val modules: (ReactApplicationContext) -> NativeModule) : ReactPackage {
  /**
   * Makes one new module per constructor, in the order they were given.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext) = modules.map { it(reactContext) }
}

class FirstExtraPackage : ModulesPackage(::BadgeModule)
class SecondExtraPackage : ModulesPackage(::HuaweiInstallReferrerModule)
class ThirdExtraPackage : ModulesPackage(::KeyboardHeightModule)
class FourthExtraPackage : ModulesPackage(::MindboxModule)
// The modules of the fifth and sixth packages are not in this project, so they register none.
class FifthExtraPackage : ModulesPackage()
class SixthExtraPackage : ModulesPackage()
