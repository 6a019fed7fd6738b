// Stand-in for the remote agent's platform: operating system and architecture of a target.
package com.intellij.platform.eel

sealed class EelPlatform(val arch: Arch) {
  class Arch(val name: String) {
    override fun toString() = name
  }

  class Linux(arch: Arch) : EelPlatform(arch)
  class Darwin(arch: Arch) : EelPlatform(arch)
  class Windows(arch: Arch) : EelPlatform(arch)

  override fun toString(): String = "${javaClass.simpleName} $arch"

  companion object {
    @JvmField val X86_64 = Arch("x86_64")
    @JvmField val ARM_64 = Arch("arm64")

    /** The platform of an `os`/`arch` pair as container images name them; null when either is unknown. */
    fun getFor(os: String, arch: String): EelPlatform? {
      val a = when (arch.lowercase()) { "amd64", "x86_64" -> X86_64; "arm64", "aarch64" -> ARM_64; else -> return null }
      return when (os.lowercase()) { "linux" -> Linux(a); "darwin" -> Darwin(a); "windows" -> Windows(a); else -> null }
    }
  }
}
