// Stand-in for the host platform's id of an external build system.
package com.intellij.openapi.externalSystem.model

data class ProjectSystemId(val id: String)
