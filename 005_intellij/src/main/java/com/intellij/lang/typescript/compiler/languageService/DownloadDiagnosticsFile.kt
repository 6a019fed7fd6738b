/*
 * Produces a local file of English diagnostic message templates for a given TypeScript version. It
 * first reuses a file already at the download path, then tries inline data-URL content, and only
 * then downloads from the configured URL. The result is success, version-not-found for an HTTP
 * 404, or a failure carrying the current time.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.boilerplate.GithubDownloadUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.HttpRequests
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.file.Files
import java.nio.file.Path

internal fun downloadDiagnosticsFile(
  version: String,
  provider: DiagnosticTemplatesEnProvider,
): DiagnosticTemplatesEnProvider.DownloadedFile {
  // The non-null assertion throws NullPointerException if the provider returns no path for this
  // version.
  val downloadPath = DiagnosticTemplatesEnProvider.getFileDownloadPath(version)!!

  if (Files.isRegularFile(downloadPath)) {
    return DiagnosticTemplatesEnProvider.SuccessfullyDownloaded(version, downloadPath)
  }

  // Try to load from data url first
  val urlText = Registry.stringValue("ts.highlightCodeInErrorTooltips.diagnosticMessages.url").replace("\${version}", version)
  val dataUrlText = provider.parseDataURL(urlText)
  if (dataUrlText !== null) {
    FileUtil.writeToFile(downloadPath.toFile(), dataUrlText)
    return DiagnosticTemplatesEnProvider.SuccessfullyDownloaded(version, downloadPath)
  }

  return try {
    // Download from github
    GithubDownloadUtil.downloadAtomically(null, urlText, downloadPath.toFile(), "microsoft", "TypeScript")
    DiagnosticTemplatesEnProvider.SuccessfullyDownloaded(version, downloadPath)
  }
  catch (e: IOException) {
    // The error is reported before it is classified, so both failure outcomes are logged.
    DiagnosticTemplatesEnProvider.myErrorReporter(e)
    // Only an HTTP status exception wrapped as the cause with status 404 counts as a missing
    // version; any other IOException becomes a timestamped failure.
    if ((e.cause as? HttpRequests.HttpStatusException)?.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
      DiagnosticTemplatesEnProvider.VersionNotFound(version)
    }
    else {
      DiagnosticTemplatesEnProvider.DownloadFailed(version, System.currentTimeMillis())
    }
  }
}
