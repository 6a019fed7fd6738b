// Stand-in for the host platform's file editor: one view of a file in an editor tab.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.JComponent;

public interface FileEditor extends Disposable {
  JComponent getComponent();
  String getName();
  VirtualFile getFile();
}
