// Stand-in for the host platform's "What's New" content source: where the content is read from.
package com.intellij.platform.whatsNew

import java.io.InputStream

interface ContentSource {
  /** The content, or null if the source holds none. */
  fun openStream(): InputStream?
}
