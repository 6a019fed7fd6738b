/*
 * Chooses the Gateway product whose backend a devcontainer should use, but only when the
 * always-use-latest-backend setting is on; otherwise findBackend returns null.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DevcontainersAdvancedSettings
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.util.PlatformUtils
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path

private const val showNotificationProperty = "devcontainer.show.open.project.notification"

internal suspend fun findBackend(modelFile: Path) = if (!DevcontainersAdvancedSettings.alwaysUseLatestBackend) null else {
  // The file is read on the IO dispatcher. An unreadable or invalid file, or a model without a
  // platform prefix, falls back to the running IDE's prefix.
  val platformPrefix = withContext(Dispatchers.IO) {
    val model = try {
      DevcontainerJsonModel.fromString(Files.readString(modelFile, Charsets.UTF_8))
    }
    catch (e: Exception) {
      null
    }
    model?.customizations?.jetbrains?.platformPrefix() ?: PlatformUtils.getPlatformPrefix()
  }
  // Returns null when no product shown in Gateway has that prefix.
  IntelliJPlatformProduct.entries.firstOrNull { it.showInGateway && it.platformPrefix == platformPrefix }
}
