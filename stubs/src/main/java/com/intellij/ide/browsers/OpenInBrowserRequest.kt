// Stand-in for the host platform's request to open a file in a browser: the file and how its page reloads.
package com.intellij.ide.browsers

import com.intellij.psi.PsiFile

class OpenInBrowserRequest(val file: PsiFile) {
  var reloadMode: ReloadMode = ReloadMode.DISABLED
}

/** The request for the file of this element; null for an element in no file on disk. */
fun com.intellij.psi.PsiElement.createOpenInBrowserRequest(isForceFileUrlIfNoUrlProvider: Boolean): OpenInBrowserRequest? =
  containingFile?.takeIf { it.virtualFile.isInLocalFileSystem }?.let(::OpenInBrowserRequest)
