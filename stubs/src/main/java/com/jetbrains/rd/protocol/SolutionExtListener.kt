// Stand-in for the remote-development listener of extension models created for a client session. The host hands each
// model it creates to the listeners the loaded plugin.xml files register (extension point
// com.jetbrains.rd.solutionExtListener) for the model's type.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType

interface SolutionExtListener<T> {
  fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)

  companion object {
    private val LISTENERS = ExtensionPointName<SolutionExtListener<Any>>("com.jetbrains.rd.solutionExtListener")

    /** A model was created for [session]: the listeners for its type get it. */
    fun modelCreated(lifetime: Lifetime, session: ClientProjectSession, model: Any) {
      for (listener in LISTENERS.extensionList) {
        val types = listener.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().filter { it.rawType == SolutionExtListener::class.java }
        if (types.any { (it.actualTypeArguments[0] as? Class<*>)?.isInstance(model) == true }) listener.extensionCreated(lifetime, session, model)
      }
    }
  }
}
