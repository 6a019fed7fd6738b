// Stand-in for the host platform's environment variables of a run configuration, kept as <envs><env name= value=/></envs>.
package com.intellij.execution.configuration

import org.jdom.Element

/**
 * Holds an ordered variable map and the pass-parent flag; writeExternal and readExternal
 * round-trip both, storing the flag only when false.
 */
class EnvironmentVariablesData private constructor(val envs: Map<String, String>, val isPassParentEnvs: Boolean) {
  fun writeExternal(parent: Element) {
    val envsElement = Element("envs")
    envs.forEach { (name, value) -> envsElement.addContent(Element("env").setAttribute("name", name).setAttribute("value", value)) }
    parent.addContent(envsElement)
    if (!isPassParentEnvs) parent.setAttribute("pass-parent-env", "false")
  }

  override fun equals(other: Any?): Boolean = other is EnvironmentVariablesData && other.envs == envs && other.isPassParentEnvs == isPassParentEnvs

  override fun hashCode(): Int = envs.hashCode()

  override fun toString(): String = "$envs, pass parent: $isPassParentEnvs"

  companion object {
    @JvmField val DEFAULT = EnvironmentVariablesData(emptyMap(), true)

    @JvmStatic
    fun create(envs: Map<String, String>, passParentEnvs: Boolean): EnvironmentVariablesData = EnvironmentVariablesData(LinkedHashMap(envs), passParentEnvs)

    @JvmStatic
    fun readExternal(parent: Element): EnvironmentVariablesData {
      val envs = LinkedHashMap<String, String>()
      parent.getChild("envs")?.getChildren("env")?.filterIsInstance<Element>()?.forEach { envs[it.getAttributeValue("name")] = it.getAttributeValue("value") ?: "" }
      return EnvironmentVariablesData(envs, parent.getAttributeValue("pass-parent-env") != "false")
    }
  }
}
