// Stand-in for the JavaScript plugin's download of a file from a code-hosting repository: fetched into a temporary file
// beside the target and moved into place, so a failed download leaves no partial file.
package com.intellij.lang.javascript.boilerplate

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.io.HttpRequests
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import java.nio.file.StandardCopyOption

object GithubDownloadUtil {
  /**
   * The indicator is ignored here: it shows no progress and cannot cancel.
   */
  @JvmStatic
  fun downloadAtomically(indicator: ProgressIndicator?, url: String, outputFile: File, userName: String, repositoryName: String) {
    val connection = URI(url).toURL().openConnection() as HttpURLConnection
    try {
      if (connection.responseCode !in 200..299) {
        throw IOException("Cannot download $url of $userName/$repositoryName",
                          HttpRequests.HttpStatusException("HTTP ${connection.responseCode}", connection.responseCode, url))
      }
      outputFile.parentFile?.mkdirs()
      val temp = File.createTempFile(outputFile.name, ".part", outputFile.parentFile)
      connection.inputStream.use { Files.copy(it, temp.toPath(), StandardCopyOption.REPLACE_EXISTING) }
      Files.move(temp.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
    finally {
      connection.disconnect()
    }
  }
}
