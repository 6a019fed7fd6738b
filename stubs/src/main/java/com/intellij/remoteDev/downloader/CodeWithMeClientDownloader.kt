// Stand-in for the remote-development client downloader: no download service is reached here; the frontend of a
// build is the folder `<system>/frontends/<build>` made for it.
package com.intellij.remoteDev.downloader

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.progress.ProgressIndicator
import java.nio.file.Files

object CodeWithMeClientDownloader {
  fun downloadFrontend(buildNumberWithCode: String, progress: ProgressIndicator): java.nio.file.Path {
    progress.text = "Downloading the client $buildNumberWithCode"
    return Files.createDirectories(PathManager.getSystemDir().resolve("frontends").resolve(buildNumberWithCode)).also { progress.fraction = 1.0 }
  }
}
