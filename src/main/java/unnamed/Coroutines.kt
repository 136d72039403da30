package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object ScopeFactory {
  fun create(context: CoroutineContext) = CoroutineScope(context)

  fun cancel(scope: CoroutineScope) = scope.cancel()
}

object JobFactory {
  fun newJob() = SupervisorJob()
}

object DispatcherProvider {
  fun dispatcher() = Dispatchers.IO
}
