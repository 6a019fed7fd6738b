// Stand-in for the host platform's content of one side of a diff: a text.
package com.intellij.diff.contents

class DiffContent(val text: String)
