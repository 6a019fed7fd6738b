// Stand-in for the host platform's request to compare two contents side by side.
package com.intellij.diff.requests

import com.intellij.diff.contents.DiffContent

class SimpleDiffRequest(val title: String?, val content1: DiffContent, val content2: DiffContent, val title1: String?, val title2: String?)
