// Stand-in for the host platform's URL: an address in its encoded external form.
package com.intellij.util

interface Url {
  fun toExternalForm(): String
}
