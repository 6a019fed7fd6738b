// Stand-in for the collaboration protocol model's file type: the name under which both sides know it.
package com.jetbrains.codeWithMe.model

class RdFileType(val name: String)
