/*
 * Wraps one Docker remote server as a named settings entry that edits its name here and delegates
 * the rest of the connection settings to an inner DockerConnectionConfigurable. A rename stays in
 * myDisplayName until apply writes it to the server, and each assignment notifies the registered
 * listeners. Disposing this object also disposes the delegate and clears the listeners.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.bindText
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel

import javax.swing.Icon
import javax.swing.JComponent

import kotlin.properties.Delegates

class DockerNamedConnectionConfigurable(
  val server: RemoteServer<DockerCloudConfiguration>,
  private val containerManagementTool: ContainerManagementTool? = null
) : NamedConfigurable<RemoteServer<DockerCloudConfiguration>>(),
    CheckedDisposable {

  /**
   * Built eagerly for the server's configuration and optional tool. Its component fills the lower,
   * resizable row of the options panel.
   */
  private val myDelegate =
    DockerConnectionConfigurable(containerManagementTool, server.configuration)

  private val myNameChangeListeners: MutableList<() -> Unit> = mutableListOf()

  // Every rename is reported to the registered listeners.
  private var myDisplayName: String by Delegates.observable(server.name) { _, _, _ ->
    myNameChangeListeners.forEach { it() }
  }

  /**
   * Volatile so that isDisposed sees the latest value from any thread. Only dispose sets it.
   */
  @Volatile
  private var myDisposed = false

  /** Whether the options panel was made, i.e. the user may have edited this connection. */
  var isInitialized = false
    private set

  init {
    // Registers the delegate as a child, so Disposer.dispose(this) disposes it as well.
    Disposer.register(this, myDelegate)
  }

  /**
   * Returns this so that calls can be chained. Listeners fire on every assignment to
   * myDisplayName, even when the value does not change.
   */
  fun withNameChangeListener(l: () -> Unit): DockerNamedConnectionConfigurable {
    myNameChangeListeners.add(l)
    return this
  }

  override fun disposeUIResources() {
    super.disposeUIResources()

    myNameChangeListeners.clear()
    // This guard skips a second dispose when dispose already ran.
    if (!isDisposed()) {
      Disposer.dispose(this)
    }
  }

  override fun apply() {
    server.name = myDisplayName
    myDelegate.apply()
  }

  override fun isModified(): Boolean {
    // For example, renaming "local" to "remote" reports a change even if the delegate has none.
    if (myDisplayName != server.name) {
      return true
    }
    return myDelegate.isModified()
  }

  override fun reset() {
    myDelegate.reset()
  }

  override fun getDisplayName(): String = myDisplayName
  override fun setDisplayName(name: String) {
    myDisplayName = name
  }

  override fun getEditableObject() = server
  override fun getBannerSlogan(): String = server.name

  override fun getIcon(expanded: Boolean): Icon {
    // An icon from a supplied tool takes precedence over the server type's icon.
    containerManagementTool?.let{
      return it.icon
    }
    return server.type.icon
  }

  override fun getHelpTopic(): String = server.type.helpTopic

  override fun createOptionsPanel(): JComponent = panel {
    // This is set before the rows are built, so it is true once the panel exists.
    isInitialized = true
    row {
      textField().label(DockerBundle.message("configurable.DockerEnvVarConfigurable.name.text")).align(Align.FILL)
        .component.bindText(this@DockerNamedConnectionConfigurable::myDisplayName, this@DockerNamedConnectionConfigurable)
    }
    row {
      cell(myDelegate.createComponent()).align(Align.FILL)
    }.resizableRow()
  }

  override fun isDisposed(): Boolean = myDisposed
  override fun dispose() {
    myDisposed = true
    myNameChangeListeners.clear()
  }
}
