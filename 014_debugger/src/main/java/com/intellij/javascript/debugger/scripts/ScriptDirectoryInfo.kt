/*
 * Maintains a tree of ScriptDirectoryInfo folders with FileInfo leaves, built from script URLs.
 * splitUrl turns a URL into path segments, folding scheme and authority into the first segment and
 * parameters into the last. addEntry walks those segments, creating folders as needed, and
 * attaches the script to the leaf. removeEntry walks the same segments to drop the leaf and then
 * prunes folders left empty. Children are keyed by segment name, so one name holds either a folder
 * or a file.
 */
package com.intellij.javascript.debugger.scripts

import com.google.common.base.CharMatcher
import com.google.common.base.Splitter
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PlatformIcons
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.containers.ContainerUtil
import javax.swing.Icon
import org.jetbrains.debugger.Script

/**
 * Splits on both forward and back slashes and drops empty pieces, so "a//b" yields two segments
 * and a leading slash adds none.
 */
private val PATH_SPLITTER: Splitter = Splitter.on(CharMatcher.anyOf("/\\")).omitEmptyStrings()

private val LOG: Logger = Logger.getInstance(ScriptDirectoryInfo::class.java)

/**
 * Descends from directoryInfo by segment, recording each folder it passes in parents. It stops
 * without changes if an intermediate segment is missing or is not a folder. At the last segment it
 * removes that name from the current folder.
 */
internal fun removeEntry(url: Url, directoryInfo: ScriptDirectoryInfo) {
  var i = 0
  var child: ScriptDirectoryInfo? = directoryInfo
  val path = splitUrl(url)
  if (path.isEmpty()) {
    return
  }
  val parents = SmartList<ScriptDirectoryInfo>()
  while (true) {
    val name = path[i++]
    if (path.size == i) {
      child?.childNameToInfo?.remove(name)
      // Walks parents from the deepest folder upward. For segments a/b/c, parents is [a, b]: c is
      // removed from b, then b is removed from a if b is empty.
      i = parents.size - 1
      while (i > 0) {
        val parent = parents[i]
        if (!parent.hasChildren()) {
          parents[i - 1].childNameToInfo.remove(parent.name)
        }
        i--
      }
      break
    }
    else {
      child = child?.childNameToInfo?.get(name) as? ScriptDirectoryInfo ?: break
      parents.add(child)
    }
  }
}

/**
 * Walks the URL segments from parentInfo, creating folders for missing intermediate segments and a
 * FileInfo for the last one. A repeated leaf name adds the script to the existing entry rather
 * than creating a duplicate.
 */
fun addEntry(script: Script, url: Url, parentInfo: ScriptDirectoryInfo, file: VirtualFile?) {
  var parent = parentInfo
  var directoryIcon = parent.icon
  // New folders under a library folder get the library-folder icon; all other folders get the
  // plain folder icon.
  if (directoryIcon !== PlatformIcons.LIBRARY_ICON && directoryIcon !== AllIcons.Nodes.PpLibFolder) {
    directoryIcon = PlatformIcons.FOLDER_ICON
  }
  else {
    directoryIcon = AllIcons.Nodes.PpLibFolder
  }
  val path = splitUrl(url)
  if (path.isEmpty()) {
    return
  }
  var prependSlash = false
  var i = 0
  val urlBuilder = StringBuilder()
  while (true) {
    var name = path[i]
    if (prependSlash) {
      urlBuilder.append('/')
    }
    else {
      prependSlash = true
    }
    if (path.size - 1 == i) {
      if (script.line > 0 && script.url == url) {
        name += ":" + (script.line + 1) + ":" + (script.column + 1)
      }

      var fileInfo = parent.childNameToInfo.get(name)
      if (fileInfo == null) {
        fileInfo = FileInfo(name, url, SmartList<Script?>(script))
        if (file != null) {
          fileInfo._icon = file.fileType.icon
        }
        parent.childNameToInfo.put(name, fileInfo)
      }
      else {
        // A leaf found under the same name is expected to share the URL, ignoring parameters. A
        // mismatch is only logged, and the script is still added.
        if (fileInfo.url.trimParameters() != url.trimParameters()) {
          LOG.error("fileInfo.url: " + fileInfo.url.toString() + ", url: " + url.toString())
        }
        // If the name is already a folder, the new file goes inside that folder under the same
        // name.
        if (fileInfo is ScriptDirectoryInfo) {
          fileInfo.childNameToInfo.put(fileInfo.name, FileInfo(fileInfo.name, fileInfo.url, SmartList<Script?>(script)))
        }
        else {
          fileInfo.addScript(script)
        }
      }
      break
    }
    else {
      urlBuilder.append(name)

      val fileInfo = parent.childNameToInfo.get(name)
      var child = fileInfo as? ScriptDirectoryInfo
      if (child == null) {
        child = ScriptDirectoryInfo(name, Urls.newFromIdea(urlBuilder), directoryIcon!!)
        // an existing file with the same name is moved into the new directory
        if (fileInfo != null) {
          child.childNameToInfo.put(name, fileInfo)
        }
        parent.childNameToInfo.put(name, child)
      }
      parent = child
      i++
    }
  }
}

private fun splitUrl(url: Url): List<String> {
  val path = url.path!!
  val result: ArrayList<String>
  if (path == "/") {
    result = ArrayList<String>()
    result.add(url.scheme!! + "://" + url.authority)
  }
  else {
    val strings = PATH_SPLITTER.split(path)
    if (url.authority == null) {
      result = ContainerUtil.newArrayList<String>(strings)
      if (result.isEmpty()) {
        LOG.warn("url: ${url.toExternalForm()}, path: $path")
      }

      if (url.scheme != null) {
        result.set(0, url.scheme!! + ":" + result.get(0))
      }
      else if (url.isInLocalFileSystem && StringUtil.startsWithChar(path, '/')) {
        result.set(0, "/" + result.get(0))
      }
    }
    else {
      result = ArrayList<String>()
      result.add(url.scheme!! + "://" + url.authority)
      ContainerUtil.addAll(result, strings)
    }
  }

  // A trailing slash without parameters adds a "(program)" leaf, so such a URL still gets a file
  // entry under its directory.
  if (path.endsWith('/') && url.parameters == null) {
    result.add("(program)")
  }

  // For URLs not ending in .js or .dart, parameters are appended to the last segment. When only
  // the authority segment exists, they become a segment of their own.
  if (url.parameters != null && !(path.endsWith(".js") || path.endsWith(".dart"))) {
    val lastIndex = result.size - 1
    if (lastIndex == 0 && url.authority != null) {
      result.add(url.parameters!!)
    }
    else {
      result.set(lastIndex, result.get(lastIndex) + url.parameters!!)
    }
  }
  return result
}

/** A folder of the scripts tree: its children by name (folders and files). */
open class ScriptDirectoryInfo(name: String, url: Url, icon: Icon = PlatformIcons.FOLDER_ICON) : FileInfo(name, url, SmartList()) {
  /**
   * The icon is stored in the inherited _icon, which addEntry reads back to pick icons for new
   * subfolders.
   */
  init {
    _icon = icon
  }

  /**
   * A ConcurrentSkipListMap keeps children sorted by name and supports concurrent reads and writes
   * without external locking.
   */
  val childNameToInfo: MutableMap<String, FileInfo> = java.util.concurrent.ConcurrentSkipListMap()

  fun hasChildren(): Boolean = childNameToInfo.isNotEmpty()

  /**
   * A null file is passed, so no file-type icon is set on a newly created leaf.
   */
  fun addChild(script: Script, url: Url) = addEntry(script, url, this, null)

  fun removeChild(url: Url) = removeEntry(url, this)
}
