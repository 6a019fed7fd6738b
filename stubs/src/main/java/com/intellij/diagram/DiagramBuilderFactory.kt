// Stand-in for the host's factory of diagram builders (an application service).
package com.intellij.diagram

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
open class DiagramBuilderFactory {
  /** The builder whose data model [builder] shows: the builder itself, as no builder here shows another's model. */
  open fun getModelBuilder(builder: DiagramBuilder): DiagramBuilder = builder

  companion object {
    @JvmStatic fun getInstance(): DiagramBuilderFactory = ApplicationManager.getApplication().getService(DiagramBuilderFactory::class.java)
  }
}
