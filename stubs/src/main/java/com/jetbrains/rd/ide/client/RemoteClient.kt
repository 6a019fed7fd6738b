// Stand-in for the remote-development client: the side that receives the backend's models on a protocol and hands
// each to the extension the loaded plugin.xml files register for it. The extension types are the plug-ins' own, so
// it reaches them by their method names.
package com.jetbrains.rd.ide.client

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Pair
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.completion.DummyArranger
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import javax.swing.Icon

class RemoteClient(lifetime: Lifetime, protocol: IProtocol) {
  /** The registered extension models, each created by its class's factory on this client's protocol. */
  private val extensionModels: List<Any> = EXTENSION_MODELS.point.attributeList.map { (attributes, loader) ->
    val factory = Class.forName(attributes["implementation"], true, loader)
      .getMethod("internalCreateModel", Lifetime::class.java, IProtocol::class.java)
    invoke(null, factory, lifetime, protocol)!!
  }

  /** One icon registry for each registry type the converters take. */
  private val iconRegistries = HashMap<Class<*>, Any>()

  fun <T> extensionModel(modelClass: Class<T>): T = modelClass.cast(extensionModels.first { modelClass.isInstance(it) })

  /** A popup model received: the first registered provider applicable to it makes the popup; null when none is. */
  fun popupReceived(lifetime: Lifetime, project: Project?, model: Any): JBPopup? {
    val provider = POPUP_PROVIDERS.extensionList.firstOrNull { call(it, "isApplicable", model) == true } ?: return null
    return call(provider, "getAbstractPopup", lifetime, project, model) as JBPopup
  }

  /** An icon model received: the converter registered for its type makes the icon; null when none takes it. */
  fun iconReceived(model: Any): Icon? = convert("createIcon", model) as Icon?

  /** An icon to send: the converter registered for its type makes its model; null when none takes it. */
  fun iconModel(icon: Icon): Any? = convert("createModel", icon)

  /** A completion list received for [lookup]: a new arranger of the registered class takes the items and selects one. */
  fun lookupItemsReceived(lookup: Lookup, items: List<LookupElement>): Pair<List<LookupElement>, Int> {
    val arranger = LOOKUP_ARRANGERS.extensionList.firstOrNull()?.javaClass?.getDeclaredConstructor()?.newInstance() ?: DummyArranger()
    items.forEach(arranger::addElement)
    return arranger.arrangeItems(lookup, false)
  }

  /** Hands [value] to the first converter whose [name] method takes it as its declared first parameter. */
  private fun convert(name: String, value: Any): Any? {
    for (converter in ICON_CONVERTERS.extensionList) {
      val method = converter.javaClass.methods.firstOrNull { it.name == name && !it.isBridge && it.parameterTypes[0].isInstance(value) } ?: continue
      val registryClass = method.parameterTypes[1]
      val registry = synchronized(iconRegistries) { iconRegistries.getOrPut(registryClass) { registryClass.getDeclaredConstructor().newInstance() } }
      return invoke(converter, method, value, registry)
    }
    return null
  }

  private fun call(target: Any, name: String, vararg args: Any?): Any? =
    invoke(target, target.javaClass.methods.first { it.name == name && it.parameterCount == args.size }, *args)

  private fun invoke(target: Any?, method: Method, vararg args: Any?): Any? =
    try { method.invoke(target, *args) } catch (e: InvocationTargetException) { throw e.targetException }

  companion object {
    val EXTENSION_MODELS = ExtensionPointName<Any>("com.jetbrains.rd.client.extensionModel")
    val POPUP_PROVIDERS = ExtensionPointName<Any>("com.jetbrains.rd.client.popupProvider")
    val ICON_CONVERTERS = ExtensionPointName<Any>("com.jetbrains.rd.client.protocolIconConverter")
    val LOOKUP_ARRANGERS = ExtensionPointName<DummyArranger>("com.jetbrains.rd.client.lookupArranger")
  }
}
