package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Script

/** The file of a script's source as the VM holds it, kept on the script. */
val VM_SCRIPT_FILE_KEY: Key<VmScriptFile> = Key.create("js.debugger.vm.script.file")

/** A script's source in memory, named after its URL. */
class VmScriptFile(script: Script) : LightVirtualFile(script.url.path.substringAfterLast('/').ifEmpty { script.url.toExternalForm() }) {
  /** This file once its source is here. */
  fun ensureDownloaded(): Promise<VirtualFile> = Promises.resolvedPromise(this)
}

/** The VM file of [script], made and kept on it the first time. */
fun getVmFile(script: Script): VmScriptFile =
  script.getUserData(VM_SCRIPT_FILE_KEY) ?: VmScriptFile(script).also { script.putUserData(VM_SCRIPT_FILE_KEY, it) }
