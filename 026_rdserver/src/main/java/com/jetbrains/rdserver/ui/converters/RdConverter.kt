package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.AbstractButton
import javax.swing.JLabel

/** Where a component is converted; borders and size limits are kept or dropped by it. */
enum class BeConversionContext { DEFAULT, POPUP, SCROLL_PANE, TREE_GRID, LUX }

/**
 * How a converted component and its model are kept in step for the client of [session]: whether the model follows
 * the component's changes, whether the client's changes go back to the component (with hooks around them), and which
 * component they go to.
 */
data class TrackOptions(
  val session: ClientAppSession?,
  val conversionContext: BeConversionContext = BeConversionContext.DEFAULT,
  val componentChangeTrack: Boolean = true,
  val modelChangeTrack: Boolean = true,
  val beforeModelChange: (() -> Unit)? = null,
  val afterModelChange: (() -> Unit)? = null,
  val modelChangeComponentProvider: (() -> Component?)? = null,
)

/** Turns a Swing component of one kind into the model of a control that a remote client shows. */
interface RdConverter<T : Component> {
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl

  companion object {
    /** `<rdConverter forClass="javax.swing.JComboBox" implementation="..."/>` */
    val EP_NAME = ExtensionPointName<Any>("com.jetbrains.rdserver.rdConverter")
  }
}

/** The model of [component] by the converter registered for its class; a label of its text when there is none. */
fun toBeModel(component: Component, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  // The first registration whose forClass the component is an instance of wins, so registration
  // order decides between a class and its subclass.
  val (attributes, loader) = RdConverter.EP_NAME.point.attributeList
    .firstOrNull { (attributes, loader) -> Class.forName(attributes.getValue("forClass"), false, loader).isInstance(component) }
    ?: return label((component as? JLabel)?.text ?: (component as? AbstractButton)?.text ?: "")
  // Unchecked: holds only while each converter's type parameter matches its forClass.
  @Suppress("UNCHECKED_CAST")
  val converter = Class.forName(attributes.getValue("implementation"), true, loader).getDeclaredConstructor().newInstance() as RdConverter<Component>
  return converter.convert(component, trackOptions, lifetime)
}

/**
 * The extension compiles to the same JVM signature as the function above; this name keeps them
 * apart.
 */
@JvmName("componentToBeModel")
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl = toBeModel(this, trackOptions, lifetime)
