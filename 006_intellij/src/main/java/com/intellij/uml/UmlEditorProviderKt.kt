/*
 * Builds FileEditor instances for UML diagram files, either restored from a saved file on disk or
 * derived from an in-memory UmlVirtualFile. Format checks probe only the first 100 characters of a
 * file for root tags. The disk path reads a DiagramState, creates a builder and editor, and
 * applies the state once indexing allows. The in-memory path resolves the diagram's subject and
 * then either hands a graph chart handle to the chart factory or creates or reuses a
 * DiagramBuilder. Builders are created inside write actions that block until done, and failures on
 * the disk and provider paths are logged as errors and turned into null.
 */
package com.intellij.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.presentation.DiagramState
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import com.intellij.uml.v2.GraphChartFactoryImpl
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramElementManager
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramProvider
import com.intellij.util.concurrency.EdtScheduler

import java.io.IOException

import kotlin.time.Duration.Companion.seconds

private val LOG = Logger.getInstance(UmlEditorProvider::class.java)

/**
 * True when the first 100 characters contain a <Diagramm> or <Diagram> tag, and a read failure
 * (IOException) counts as no match.
 */
internal fun isNewUmlFormat(file: VirtualFile): Boolean {
  return try {
    val beginning = VfsUtilCore.loadText(file, 100)
    beginning.contains("<Diagramm>") || beginning.contains("<Diagram>")
  } catch (ignored: IOException) {
    false
  }
}

/**
 * Uses the same 100-character probe for the <ClassDiagramm> root, but unlike isNewUmlFormat it
 * treats any Exception, not only IOException, as no match.
 */
internal fun isOldUmlFormat(file: VirtualFile): Boolean {
  return try {
    val beginning = VfsUtilCore.loadText(file, 100)
    beginning.contains("<ClassDiagramm>")
  } catch (ignored: Exception) {
    false
  }
}

/**
 * Resolves the file's FQN through the provider's VFS resolver first. If that yields nothing, it
 * falls back to the ORIGINAL_ELEMENT user data, but only when the element manager accepts it and,
 * for PSI elements, only when they sit in a scratch file. Without a provider the result is null.
 */
internal fun getElementFromFile(project: Project, file: UmlVirtualFile): Any? {
  val provider = file.umlProvider
  val fqn = file.fqn
  var element = if (provider != null && fqn != null) {
    provider.vfsResolver.resolveElementByFQN(fqn, project)
  } else {
    null
  }

  if (element == null && provider != null) {
    val originalElement = file.getUserData(DiagramDataKeys.ORIGINAL_ELEMENT)
    if (provider.elementManager.canBeBuiltFrom(originalElement)) {
      if (originalElement is PsiElement) {
        val psiFile: PsiFile? = originalElement.containingFile
        // A PSI element outside a scratch file is not returned, so the method yields the null FQN
        // result instead.
        if (psiFile != null && ScratchUtil.isScratch(psiFile.virtualFile)) {
          return originalElement
        }
      }
      else {
        return originalElement
      }
    }
  }

  return element
}

/**
 * Creates a new instance of the provider's class through its no-arg constructor, made accessible
 * so non-public constructors work too. For adapter providers the copy's element manager is given
 * the same chart as the file's provider. Any reflection failure is logged and yields null, which
 * the caller replaces with EmptyDiagramProvider.
 */
private fun <T> getProviderFromFile(file: UmlVirtualFile): DiagramProvider<T>? {
  val provider = file.umlProvider?: return null
  return provider.run {
    try {
      val constructor = javaClass.getDeclaredConstructor()
      constructor.isAccessible = true
      @Suppress("UNCHECKED_CAST")
      val instance = constructor.newInstance() as DiagramProvider<T>
      if (instance is GraphChartAdapterForDiagramProvider<*, *>) {
        (instance.elementManager as GraphChartAdapterForDiagramElementManager<Any, Any>).chart =
          (elementManager as GraphChartAdapterForDiagramElementManager<Any, Any>).chart
      }
      instance
    }
    catch (e: Exception) {
      LOG.error(e)
      null
    }
  }
}

internal fun createEditorFromLocalFileSystem(project: Project, file: VirtualFile): FileEditor? {
  return try {
    val state: DiagramState = DiagramState.read(file.inputStream)
    // The !! turns an unknown provider ID into an exception, which is caught below and logged.
    val provider = DiagramProvider.findByID(state.providerID)!!
    val originalElement = state.originalFQN?.let { provider.vfsResolver.resolveElementByFQN(it, project) }

    // Builder creation runs in a write action, and the calling thread waits for it to finish.
    val builder = WriteAction.computeAndWait<DiagramBuilder, Throwable>(ThrowableComputable {
      DiagramBuilderFactory.getInstance().createBuilder(project, provider, originalElement, file)
    })
    val editor = UmlFileEditorImpl(builder, file)

    builder.dataModel.setModelInitializationFinished()

    // Unit tests apply the state at once. Otherwise it is applied when the project leaves dumb
    // mode, and node positions are restored again one second later on the EDT.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      editor.setUmlState(state)
    } else {
      DumbService.getInstance(project).runWhenSmart {
        editor.setUmlState(state)
        EdtScheduler.getInstance().schedule(1.seconds) {
          state.restorePositionsOnlyTo(editor.modelBuilder)
        }
      }
    }
    editor
  }
  catch (e: Exception) {
    LOG.error(e)
    null
  }
}

/**
 * Fallback for a diagram of unknown type: an EmptyDiagramProvider with no element, built in a
 * write action.
 */
internal fun createUnknownDiagramEmptyEditor(project: Project, file: VirtualFile): FileEditor {
  val builder = WriteAction.computeAndWait<DiagramBuilder, Throwable>(ThrowableComputable {
    DiagramBuilderFactory.getInstance().create(project, EmptyDiagramProvider(), null, file)
  })
  return UmlFileEditorImpl(builder, file)
}

internal fun createEditorFromPsiElement(project: Project, file: UmlVirtualFile): FileEditor {
  val originalElement = getElementFromFile(project, file)

  // A graph chart handle as subject goes to the chart factory, but only while the file has no
  // builder yet.
  if (originalElement is GraphChartHandleImpl<*, *> && file.builder == null) {
    return createEditorFromGraphChartBuilder(originalElement)
  }

  // When the provider cannot be copied or the file has none, the editor is backed by
  // EmptyDiagramProvider.
  val provider: DiagramProvider<*> = getProviderFromFile<Any>(file) ?: EmptyDiagramProvider()

  val builder = getOrCreateBuilderForNewEditor(project, file, originalElement, provider)

  // With a resolved element, its title from the element manager becomes the file's presentable
  // name.
  if (originalElement != null) {
    val presentation: String = provider.elementManager.getElementTitle(originalElement)
    file.presentableName = presentation
  }

  val editor: FileEditor = UmlFileEditorImpl(builder, file)

  ReopenInfo.apply(file, builder, originalElement)
  return editor
}

/**
 * Calls the implementation-only immediate method instead of the CompletionStage ones, so an editor
 * is returned synchronously. The cast requires the registered service to be GraphChartFactoryImpl,
 * and only the editor half of the pair is kept.
 */
private fun createEditorFromGraphChartBuilder(chartBuilder: GraphChartHandleImpl<out Any?, out Any?>): FileEditor {
  return (GraphChartFactory.getInstance() as GraphChartFactoryImpl)
      .instantiateAndShowInEditorImmediately(chartBuilder)
      .second
}

// Reuses the file's builder unless it is already bound to an editor.
private fun getOrCreateBuilderForNewEditor(project: Project, file: UmlVirtualFile, originalElement: Any?, provider: DiagramProvider<*>): DiagramBuilder {
  // With no builder on the file, a new one is created. An existing builder without an editor is
  // reused as is. A builder already shown in an editor stays with that editor, and a second
  // builder is made for the new one.
  val builder = when (val existingBuilder = file.builder) {
    null ->
      WriteAction.computeAndWait<DiagramBuilder, Throwable>(ThrowableComputable {
        DiagramBuilderFactory.getInstance().create(project, provider, originalElement, file)
      })
    else -> when (existingBuilder.editor) {
      null -> existingBuilder
      else -> {
        val newBuilder = WriteAction.computeAndWait<DiagramBuilder, Throwable>(ThrowableComputable {
          DiagramBuilderFactory.getInstance().create(project, provider, originalElement, file)
        })
        // If ReopenInfo has no entry for this file, state is later copied from the existing
        // builder on the EDT, followed by a data reload, relayout and fit to content. If it has an
        // entry, this step is skipped.
        if (!ReopenInfo.isContains(file)) {
          ApplicationManager.getApplication().invokeLater {
            ReopenInfo.apply(existingBuilder, newBuilder, originalElement)
            newBuilder.queryUpdate().withDataReload().withRelayout().run()
            newBuilder.graphBuilder.fitContent(false)
          }
        }
        newBuilder
      }
    }
  }
  return builder
}
