package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import java.net.URLDecoder
import java.nio.file.Path
import java.util.Base64

/** TypeScript's English diagnostic message templates of a version, kept in the system folder once fetched. */
class DiagnosticTemplatesEnProvider {
  /** The text a `data:` URL carries (base64 or percent-encoded); null for any other URL. */
  fun parseDataURL(url: String): String? {
    if (!url.startsWith("data:")) return null
    // A missing comma, or one at index 0, gives null. The header before the comma decides the
    // encoding.
    val comma = url.indexOf(',').takeIf { it > 0 } ?: return null
    val data = url.substring(comma + 1)
    // The header must end in ";base64". Percent-decoding would turn '+' into a space, so it is
    // first rewritten as %2B, which decodes back to '+'.
    return if (url.substring(0, comma).endsWith(";base64")) String(Base64.getDecoder().decode(data), Charsets.UTF_8)
    else URLDecoder.decode(data.replace("+", "%2B"), Charsets.UTF_8)
  }

  sealed class DownloadedFile(val version: String)
  class SuccessfullyDownloaded(version: String, val path: Path) : DownloadedFile(version)
  class VersionNotFound(version: String) : DownloadedFile(version)
  class DownloadFailed(version: String, val failedAt: Long) : DownloadedFile(version)

  companion object {
    /**
     * Only letters, digits, '_', '.' and '-' are allowed, so a version cannot carry a path
     * separator. Any other version gives null.
     */
    fun getFileDownloadPath(version: String): Path? =
      version.takeIf { it.matches(Regex("[\\w.-]+")) }?.let { PathManager.getSystemDir().resolve("typescript-diagnostics/$it.json") }

    /**
     * A var, so the reporting can be replaced. By default errors are logged as warnings.
     */
    var myErrorReporter: (Throwable) -> Unit = { Logger.getInstance(DiagnosticTemplatesEnProvider::class.java).warn(it) }
  }
}
