// Stand-in for the host platform's bridge from protocol calls to coroutines: a call answered by a suspending handler
// that runs for the client id current when the handler was set.
package com.intellij.openapi.rd.util

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.launch

fun <TReq, TRes> RdCall<TReq, TRes>.setSuspendPreserveClientId(handler: suspend (Lifetime, TReq) -> TRes) {
  val clientId = ClientId.current
  set(null, null) { lifetime, request ->
    RdTask<TRes>().also { task ->
      lifetime.coroutineScope.launch(clientId.asContextElement()) {
        task.set(try { RdTaskResult.Success(handler(lifetime, request)) } catch (e: Throwable) { RdTaskResult.Fault(e) })
      }
    }
  }
}
