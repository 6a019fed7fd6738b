// Stand-in for the host platform's name of a stub index.
package com.intellij.psi.stubs

data class StubIndexKey<K, Psi>(val name: String)
