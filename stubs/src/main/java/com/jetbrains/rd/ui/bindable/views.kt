// Stand-in for the remote-development UI's views of models: the view binders the loaded plugin.xml files register
// (extension point com.jetbrains.rd.ui.viewBinder), chosen by the model type each binds.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType
import javax.swing.JComponent

private val VIEW_BINDERS = ExtensionPointName<ViewBinder<Any>>("com.jetbrains.rd.ui.viewBinder")

/** The view of this model made by the binder registered for its type. */
fun BeControl.getView(lifetime: Lifetime): JComponent {
  val binder = VIEW_BINDERS.extensionList.firstOrNull { binder ->
    binder.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().any { it.rawType == ViewBinder::class.java && (it.actualTypeArguments[0] as? Class<*>)?.isInstance(this) == true }
  } ?: throw IllegalStateException("No view binder for ${javaClass.name}")
  return binder.bind(this, lifetime)
}
