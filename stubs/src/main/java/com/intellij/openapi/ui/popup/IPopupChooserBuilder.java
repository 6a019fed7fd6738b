// Stand-in for the host platform's builder of a popup that offers items to choose from.
package com.intellij.openapi.ui.popup;

import com.intellij.util.Consumer;
import java.awt.Font;
import java.util.Set;
import javax.swing.ListCellRenderer;

public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setTitle(String title);
  IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);
  IPopupChooserBuilder<T> setResizable(boolean forceResizable);
  IPopupChooserBuilder<T> setMovable(boolean forceMovable);
  IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);
  IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback);
  IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> callback);
  IPopupChooserBuilder<T> setSelectionMode(int selection);
  IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll);
  IPopupChooserBuilder<T> setFont(Font font);
  IPopupChooserBuilder<T> withHintUpdateSupply();
  IPopupChooserBuilder<T> setAccessibleName(String title);
  IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount);
  IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnWindow);
  IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPackHeightOnFiltering);
  JBPopup createPopup();
}
