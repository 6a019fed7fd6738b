/*
 * Tests three UI pieces: the run line marker on devcontainer JSON files, the stage order of the
 * deploy view for different contexts, and the list of IDE backends read from the shared volume.
 * The PSI tree and the backend files are built by hand under StandIns.home.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.StandIns
import com.intellij.clouds.docker.gateway.git.gitDataClonedInHelper
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import javax.swing.JCheckBox

class UiTest {
  /**
   * Depth-first list of a component and all its descendants, parent before children.
   */
  private fun java.awt.Component.all(): List<java.awt.Component> = listOf(this) + ((this as? java.awt.Container)?.components?.flatMap { it.all() } ?: emptyList())

  /**
   * A minimal PSI file whose children are the given elements.
   */
  private class JsonFile(override val project: Project, override val virtualFile: VirtualFile, vararg children: PsiElementBase) : PsiElementBase(*children), PsiFile {
    override val viewProvider: FileViewProvider = SingleRootFileViewProvider(virtualFile)
    // Falls back to a new language with id "JSON" when none is registered.
    override val language: Language get() = Language.findLanguageByID("JSON") ?: object : Language("JSON") {}
  }

  @Test
  fun `the gutter marker stands on the top-level brace of a devcontainer json only`() {
    val contributor = DevcontainerRunLineMarkerContributor()
    // Both files get the same tree; only the name differs.
    val marks = listOf("devcontainer.json", "package.json").map { name ->
      val top = PsiElementBase("{")
      val inner = PsiElementBase("{")
      val file = StandIns.write(StandIns.home.resolve("json/$name"), "// c\n{ \"a\": {} }")
      // Tree: a comment, a newline, then the top-level brace element, which holds the nested inner
      // brace.
      JsonFile(StandIns.project, LocalFileSystem.getInstance().findFileByNioFile(file)!!, PsiCommentImpl("// c"), PsiElementBase("\n"),
               PsiElementBase(top, PsiElementBase(" \"a\": "), PsiElementBase(inner, PsiElementBase("}")), PsiElementBase(" }")))
      contributor.getInfo(top) to contributor.getInfo(inner)
    }
    // Only the top-level brace of devcontainer.json gets a marker.
    assertNotNull(marks[0].first)
    assertNull(marks[0].second)
    // package.json gets none on either brace.
    assertEquals(null to null, marks[1])
  }

  @Test
  fun `the setup stage comes first only without a connection, preselecting sources from git over local`() {
    // The view has no-op connect and create actions, so only its panels are built; each stage is
    // read through its toString.
    fun stages(context: DevcontainerDeployContext.Gateway) =
      (object : DevcontainerAbstractDeployView<DevcontainerDeployContext.Gateway>(StandIns.project, true, Lifetime.eternal, context) {
        override fun connectToDevcontainer(context: DevcontainerDeployContext.Gateway) {}
        override fun createDevcontainerAndConnect(context: DevcontainerDeployContext.Gateway) {}
      }.component as MultistagePanelContainer<*>).panels.map { it.toString() }
    // With both git data and local sources set, the setup stage preselects the VCS project.
    assertEquals(listOf("setup (VCS_PROJECT)", "build (setup done)"), stages(DevcontainerDeployContext.Gateway().apply {
      gitData = gitDataClonedInHelper("https://example.org/r.git"); buildFromLocalSources = com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.LocalBuildData("m", "s")
    }))
    // With no source set, setup comes first with nothing chosen.
    assertEquals(listOf("setup (no source chosen)", "build (setup done)"), stages(DevcontainerDeployContext.Gateway()))
    // With a server already set as config, setup is skipped and only the build stage remains.
    assertEquals(listOf("build (setup skipped)"), stages(DevcontainerDeployContext.Gateway().apply { config = StandIns.server }))
  }

  @Test
  fun `backends on the shared volume get a check box each, no volume the empty state`() = runBlocking {
    val section = BackendsSection(StandIns.server)
    // The shared volume folder does not exist yet, so the empty-state status is shown.
    section.loadBackends(StandIns.agent)
    assertEquals("No backends on the shared volume", section.status)
    val volume = StandIns.home.resolve("daemon/volumes/${DevcontainersSharedVolume.NAME}")
    for ((dir, build) in listOf("IU-243.1" to "243.1", "PY-243.2" to "243.2")) {
      // The product name is the first two characters of the folder name, such as "IU" from
      // "IU-243.1".
      StandIns.write(volume.resolve("$dir/product-info.json"), "{\"name\": \"${dir.take(2)}\", \"version\": \"2024.3\", \"buildNumber\": \"$build\",\n \"launch\": [{\"os\": \"Linux\", \"arch\": \"amd64\"}]}")
    }
    // A new section reads the volume again now that the files exist.
    val loaded = BackendsSection(StandIns.server)
    loaded.loadBackends(StandIns.agent)
    // Each check box reads "name version (build) (os/arch)", with IU before PY.
    assertEquals(listOf("IU 2024.3 (243.1) (Linux/amd64)", "PY 2024.3 (243.2) (Linux/amd64)"),
                 loaded.myWrapper.all().filterIsInstance<JCheckBox>().map { it.text })
  }
}
