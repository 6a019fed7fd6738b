// Stand-in for the remote agent's path flavour of a platform.
package com.intellij.platform.eel.path

import com.intellij.platform.eel.EelPlatform

val EelPlatform.pathOs: EelPath.OS get() = if (this is EelPlatform.Windows) EelPath.OS.WINDOWS else EelPath.OS.UNIX
