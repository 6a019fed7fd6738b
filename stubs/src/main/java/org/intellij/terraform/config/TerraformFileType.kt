// Stand-in for the Terraform plugin's file type.
package org.intellij.terraform.config

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

object TerraformFileType : FileType {
  override val name = "Terraform"
  override val displayName = "Terraform"
  override val description = "Terraform configuration"
  override val defaultExtension = "tf"
  /**
   * Null; the plugin's type has an icon.
   */
  override val icon: Icon? = null
  override val isBinary = false
  override val isReadOnly = false
}
