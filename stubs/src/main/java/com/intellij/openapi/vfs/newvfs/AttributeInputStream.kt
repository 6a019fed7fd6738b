// Stand-in for the host platform's stream over a stored file attribute.
package com.intellij.openapi.vfs.newvfs

import java.io.DataInputStream
import java.io.InputStream

class AttributeInputStream(input: InputStream) : DataInputStream(input)
