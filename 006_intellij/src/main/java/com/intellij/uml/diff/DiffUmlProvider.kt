/*
 * Provides a diagram kind for changes, built either from a single selected file revision or from a
 * change list stored on the diagram's file. The element manager makes a UmlDiffElement from a data
 * context holding exactly one revision, a file and a project. createDataModel gives
 * DiffUmlDataModel a supplier that, on each refresh, asks the version control for that revision's
 * changes or else reads the file's change list. Elements are named by toString and cannot be
 * resolved back from those names.
 */
package com.intellij.uml.diff

import com.intellij.diagram.AbstractDiagramElementManager
import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.changes.LocalChangeList
import com.intellij.openapi.vfs.VirtualFile

/**
 * The diagrams of changes: of a revision of a file's history (the changes its version control tells), or of a local
 * change list, which the diagram's file holds.
 */
object DiffUmlProvider : BaseDiagramProvider<Any>() {
  /**
   * The diagram's virtual file carries its local change list under this key; the model's supplier
   * reads it on each refresh.
   */
  @JvmField val CHANGE_LIST: Key<LocalChangeList> = Key.create("Diagram.ChangeList")

  private val myElementManager = object : AbstractDiagramElementManager<Any>() {
    override fun getElementTitle(element: Any): String = element.toString()
    override fun canBeBuiltFrom(element: Any?): Boolean = element is UmlDiffElement

    /** The revision chosen in the file's history, with the version control of the file's folder. */
    override fun findInDataContext(context: DataContext): Any? {
      // No selected revision, or several, give null, so the diagram is offered only for exactly
      // one revision.
      val revision = VcsDataKeys.VCS_FILE_REVISIONS.getData(context)?.singleOrNull() ?: return null
      val file = CommonDataKeys.VIRTUAL_FILE.getData(context) ?: return null
      val project = CommonDataKeys.PROJECT.getData(context) ?: return null
      // The version control is looked up for the file's parent folder; a file without a parent, or
      // a folder with no version control, gives null.
      val vcs = file.parent?.let { ProjectLevelVcsManager.getInstance(project).getVcsFor(it) } ?: return null
      return UmlDiffElement(vcs, revision, file)
    }
  }

  private val myVfsResolver = object : DiagramVfsResolver<Any> {
    override fun getQualifiedName(element: Any?): String? = element?.toString()
    // Always null, so a stored name never turns back into an element.
    override fun resolveElementByFQN(fqn: String, project: Project): Any? = null
  }

  override fun getID(): String = "DIFF"

  override fun getPresentableName(): String = "Changes"

  override fun getElementManager(): AbstractDiagramElementManager<Any> = myElementManager

  override fun getVfsResolver(): DiagramVfsResolver<Any> = myVfsResolver

  /**
   * The supplier is not called here but on each refresh of the model, so it reads the revision or
   * change list anew every time.
   */
  override fun createDataModel(project: Project, element: Any?, file: VirtualFile?, presentationModel: DiagramPresentationModel): DiagramDataModel<Any> =
    DiffUmlDataModel(project) {
      // The element check comes first, so a UmlDiffElement ignores any change list on the file.
      // Changes that load as null give an empty diagram instead of a failure.
      if (element is UmlDiffElement) element.vcs.loadRevisions(element.initialVirtualFile, element.revision.getRevisionNumber())?.changes ?: emptyList()
      else file?.getUserData(CHANGE_LIST)?.changes ?: emptyList()
    }
}
