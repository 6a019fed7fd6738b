// Stand-in for the host platform's reload modes of a page opened from the IDE.
package com.intellij.ide.browsers

enum class ReloadMode { DISABLED, RELOAD_ON_SAVE }
