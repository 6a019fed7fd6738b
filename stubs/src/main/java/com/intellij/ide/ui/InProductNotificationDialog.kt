// Stand-in for the host platform's dialog of an in-product notification: enabled by the system property
// `ide.in.product.notification.dialog`; shown as a log line, its action recorded.
package com.intellij.ide.ui

import com.intellij.openapi.diagnostic.Logger

class InProductNotificationDialog(private val parent: java.awt.Component?, private val contentId: Int, private val notificationId: Long) {
  var handled = false
    private set

  fun show() = Logger.getInstance(InProductNotificationDialog::class.java).info("notification $notificationId, content $contentId")

  fun handleAction() { handled = true }

  companion object {
    @JvmStatic fun enabled(): Boolean = System.getProperty("ide.in.product.notification.dialog").toBoolean()
  }
}
