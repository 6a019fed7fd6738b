// Stand-in for the host platform's content manager: its contents, one selected and shown in its component.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentManager {
  JComponent getComponent();
  Content[] getContents();
  Content getSelectedContent();
  void setSelectedContent(Content content);
  void addContent(Content content);
  void removeAllContents(boolean dispose);
  void addContentManagerListener(ContentManagerListener listener);
}
