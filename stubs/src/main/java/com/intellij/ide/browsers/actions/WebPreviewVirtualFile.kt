// Stand-in for the host platform's file of a web preview: the page of a file at a URL, shown in an editor tab.
package com.intellij.ide.browsers.actions

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Url

class WebPreviewVirtualFile(val originalFile: VirtualFile, val previewUrl: Url) : LightVirtualFile(originalFile.name)
