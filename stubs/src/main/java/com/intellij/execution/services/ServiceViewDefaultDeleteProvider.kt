// Stand-in for the host platform's default delete provider of the service view: deletes the selected items that
// are themselves deletable.
package com.intellij.execution.services

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys

class ServiceViewDefaultDeleteProvider private constructor() : DeleteProvider {
  /** A service-view item the view itself knows how to delete. */
  interface Deletable {
    fun delete()
  }

  private fun selected(dataContext: DataContext) = dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS).orEmpty()

  override fun deleteElement(dataContext: DataContext) = selected(dataContext).filterIsInstance<Deletable>().forEach { it.delete() }

  override fun canDeleteElement(dataContext: DataContext): Boolean = selected(dataContext).let { it.isNotEmpty() && it.all { item -> item is Deletable } }

  companion object {
    private val instance = ServiceViewDefaultDeleteProvider()

    @JvmStatic
    fun getInstance(): ServiceViewDefaultDeleteProvider = instance
  }
}
