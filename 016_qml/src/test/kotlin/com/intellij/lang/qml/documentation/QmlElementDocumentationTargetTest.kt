/*
 * Checks the registered QML documentation provider end to end, using elements placed in a file of
 * the QML dialect. A plain element is expected to get a target that presents its text and file
 * name but has no documentation. A named declaration is documented by its definition. An element
 * outside any QML file gets no target.
 */
package com.intellij.lang.qml.documentation

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.qml.QmlLanguageDialect
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files

class QmlElementDocumentationTargetTest {
  @Test
  fun `a QML element gets a target presented with its file and documented by its definition, other elements none`() {
    val provider = ExtensionPointName<PsiDocumentationTargetProvider>("com.intellij.platform.backend.documentation.psiTargetProvider")
      .extensionList.single { it is QmlDocumentationTargetProvider }
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("qmldoc").toString())!!
    val element = PsiElementBase("width")
    // A named element whose first child is its name identifier. This gives the provider a
    // declaration whose definition it can show, unlike the plain width element.
    val declaration = object : PsiElementBase(PsiElementBase("area"), PsiElementBase("() {}")), JSNamedElement {
      override val name = "area"
      override fun getNameIdentifier() = children.first()
    }
    PsiFileBase(project, LightVirtualFile("Button.qml", "widtharea() {}"), QmlLanguageDialect.getInstance(), element, declaration)
    val target = provider.documentationTarget(element, null)!!
    // The presentation is read after a pointer round trip, so the target must still be found again
    // from its pointer.
    val presentation = target.createPointer().dereference()!!.computePresentation()
    assertEquals(listOf("width", "Button.qml"), listOf(presentation.presentableText, presentation.locationText))
    assertNull(target.computeDocumentation())
    assertEquals("<div class='definition'><pre>area()</pre></div>", provider.documentationTarget(declaration, null)!!.computeDocumentation()!!.content.html)
    // An element that belongs to no QML file gets no target.
    assertNull(provider.documentationTarget(PsiElementBase("x"), null))
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
