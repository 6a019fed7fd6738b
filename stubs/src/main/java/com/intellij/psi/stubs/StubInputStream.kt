// Stand-in for the host platform's stream stubs are read back from.
package com.intellij.psi.stubs

import java.io.DataInputStream
import java.io.InputStream

class StubInputStream(input: InputStream) : DataInputStream(input)
