// Stand-in for the unified syntax tree's look-up of the element at an offset of a file: read from the file's text, the
// identifier at the offset names a class when a class, interface, enum, record or object keyword stands before it.
package org.jetbrains.uast

import com.intellij.psi.PsiFile

private val DECLARATION = Regex("""\b(class|interface|enum|record|object)\s+$""")

fun PsiFile.findUElementAt(offset: Int, cls: Class<out UElement>): UElement? {
  val text = String(virtualFile.contentsToByteArray())
  if (offset !in 0..text.length) return null
  var start = offset
  var end = offset
  while (start > 0 && text[start - 1].isJavaIdentifierPart()) start--
  while (end < text.length && text[end].isJavaIdentifierPart()) end++
  if (start == end || !text[start].isJavaIdentifierStart()) return null
  val name = text.substring(start, end)
  // Any other identifier gets no parent here, while UAST gives every identifier the element that
  // holds it.
  val identifier = UIdentifier(name, if (DECLARATION.containsMatchIn(text.substring(0, start))) UClass(name) else null)
  return identifier.takeIf { cls.isInstance(it) }
}
