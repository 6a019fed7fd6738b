// Stand-in for the remote agent's API to an environment.
package com.intellij.platform.eel

import com.intellij.platform.eel.fs.EelFileSystemApi

interface EelApi {
  val descriptor: EelDescriptor
  val platform: EelPlatform
  val fs: EelFileSystemApi
}
