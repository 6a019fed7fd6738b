// Stand-in for the host platform's place in a file that a build message leads to.
package com.intellij.build

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.pom.Navigatable

class FileNavigatable(val fileDescriptor: OpenFileDescriptor?) : Navigatable
