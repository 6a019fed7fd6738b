/*
 * Finds the TypeScript language services for a project, a file or a PSI element. Every lookup
 * starts from the project's language services, filtered to TypeScriptService. File lookups go
 * through getForFileImpl, which turns away VirtualFileWindow and predefined library files. For
 * other files, it takes the first service of the requested type that claims the file and is
 * available. Element lookups first map an injected fragment to its host file with
 * getServiceAwareVirtualFile. They then drop the service when it cannot handle that injected file.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

@ApiStatus.Experimental
object TypeScriptServiceHolder {
  /**
   * The provider's order is kept, so it decides which service wins the find in getForFileImpl.
   */
  fun getAllForProject(project: Project): List<TypeScriptService> {
    return JSLanguageServiceProvider.getLanguageServices(project).filterIsInstance<TypeScriptService>()
  }

  @JvmStatic
  @ApiStatus.Experimental
  @ApiStatus.Internal
  fun getCompilerServicesForProject(project: Project): List<TypeScriptCompilerService> {
    return getAllForProject(project).filterIsInstance<TypeScriptCompilerService>()
  }

  fun getCreatedForProject(project: Project): List<TypeScriptService> {
    // Keeps only services whose isServiceCreated returns true.
    return getAllForProject(project).filter { it.isServiceCreated() }
  }

  @JvmStatic
  fun hasAnyCreatedServices(project: Project): Boolean {
    return getAllForProject(project).any { it.isServiceCreated() }
  }

  /**
   * Don't call this directly, for framework compatibility purposes
   */
  @Deprecated("don't request TypeScriptCompilerService directly, it doesn't behave cleanly for frameworks")
  @JvmStatic
  @ApiStatus.Internal
  fun getCompilerServiceForProject(project: Project): TypeScriptCompilerService {
    // Skips file matching and returns the project-level TypeScriptServerServiceImpl service as is.
    return project.getService(TypeScriptServerServiceImpl::class.java)
  }


  @JvmStatic
  fun getForElement(element: PsiElement?,
                    location: PsiElement? = null): VirtualFileAndTypeScriptService? {
    if (element == null) return null
    // This is the same-file case: there is no location, or the location shares the element's file.
    // Here the service is picked by the element's own file.
    return if (location == null || location.containingFile == element.containingFile) {
      val psiFile = element.containingFile ?: return null
      val (virtualFile, wasInjected) = psiFile.getServiceAwareVirtualFile() ?: return null
      val project = psiFile.project

      val typeScriptService = getForFileImpl<TypeScriptService>(project, virtualFile)
      if (typeScriptService != null) {
        // reject the service if it can't handle the injected file
        val service = if (wasInjected && !typeScriptService.supportsInjectedFile(psiFile)) null else typeScriptService
        if (service != null) {
          VirtualFileAndTypeScriptService(virtualFile, service)
        } else null
      } else null
    } else {
      // This is the cross-file case. The service is chosen by the location's file, but the
      // returned pair holds the element's virtual file. An injected file on either side must pass
      // supportsInjectedFile.
      val psiFile = element.containingFile ?: return null
      val locationPsiFile = location.containingFile ?: return null
      val (virtualFile, wasInjected) = element.getServiceAwareVirtualFile() ?: return null
      val (locationFile, locationWasInjected) = location.getServiceAwareVirtualFile() ?: return null
      val project = psiFile.project

      val typeScriptService = getForFileImpl<TypeScriptService>(project, locationFile)
      if (typeScriptService != null) {
        // reject the service if it can't handle either of the injected files
        val service = if ((wasInjected && !typeScriptService.supportsInjectedFile(psiFile)) ||
                          (locationWasInjected && !typeScriptService.supportsInjectedFile(locationPsiFile))) null else typeScriptService
        if (service != null) {
          VirtualFileAndTypeScriptService(virtualFile, service)
        } else null
      } else null
    }
  }

  @JvmStatic
  fun getForFile(project: Project, file: VirtualFile): TypeScriptService? {
    return getForFileImpl(project, file)
  }

  @JvmStatic
  fun getCompilerServiceForFile(project: Project, file: VirtualFile): TypeScriptCompilerService? {
    return getForFileImpl<TypeScriptCompilerService>(project, file)
  }
}

/**
 * The reified T lets one lookup return either any TypeScriptService or only compiler services.
 */
private inline fun <reified T: TypeScriptService> getForFileImpl(project: Project, file: VirtualFile): T? {
  return if (file is VirtualFileWindow) {
    // we should never reach this point, since injected files should be treated in a special way
    Logger.getInstance(TypeScriptServiceHolder::class.java).error("VirtualFileWindow is not expected here, injected files need to be handled explicitly")
    null
  } else if (JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(file)) {
    null
  } else {
    ReadAction.compute<T?, RuntimeException> {
      // Because && short-circuits, ensureServiceAvailable runs only on services that claim the
      // file. The first service that passes both checks is returned, or null if none does.
      TypeScriptServiceHolder.getAllForProject(project).filterIsInstance<T>().find { it.isServiceForFile(file) && it.ensureServiceAvailable() }
    }
  }
}

@RequiresReadLock
@ApiStatus.Internal
internal fun PsiElement?.getServiceAwareVirtualFile(): Pair<VirtualFile, Boolean>? {
  // A null receiver, a missing containing file or a missing virtual file all give null.
  val psiFile = this?.containingFile ?: return null
  val virtualFile = PsiUtilCore.getVirtualFile(psiFile) ?: return null
  if (!virtualFile.isValid) return null

  // For an injected fragment, the host delegate file is returned with true. Callers check that
  // flag before calling supportsInjectedFile.
  return when (virtualFile) {
    is VirtualFileWindow -> Pair(virtualFile.delegate, true)
    else -> Pair(virtualFile, false)
  }
}
