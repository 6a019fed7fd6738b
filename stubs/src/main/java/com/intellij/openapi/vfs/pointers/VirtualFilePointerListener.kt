// Stand-in for the host platform's listener of the files that file pointers point to.
package com.intellij.openapi.vfs.pointers

interface VirtualFilePointerListener
