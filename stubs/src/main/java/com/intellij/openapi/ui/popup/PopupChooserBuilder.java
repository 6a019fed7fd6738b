// Stand-in for the host platform's builder of a popup that offers a list (or table, or tree) of items to choose from:
// the options its popup uses (it takes the others and drops them), and a popup of the chooser where Enter or a double
// click chooses and closes.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.GenericListComponentUpdater;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.tree.TreePath;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent chooser;
  private final List<JBPopupListener> listeners = new ArrayList<>();
  private final List<KeyStroke> chooseKeys = new ArrayList<>(List.of(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
  private String title;
  private Consumer<? super T> itemChosen;
  private Consumer<? super Set<T>> itemsChosen;
  private Consumer<? super T> itemSelected;
  private Runnable chosenRunnable;
  private Function<? super T, String> namer;
  private JComponent southComponent;
  private JComponent eastComponent;
  private Dimension minSize;
  private boolean requestFocus = true;
  private boolean closeOnEnter = true;
  private boolean autoselectOnMouseMove = true;
  private boolean autoPackHeightOnFiltering = true;

  public PopupChooserBuilder(List<T> items) { this(new JList<>(new java.util.Vector<>(items))); }
  public PopupChooserBuilder(JList<T> list) { chooser = list; }
  public PopupChooserBuilder(JTable table) { chooser = table; }
  public PopupChooserBuilder(JTree tree) { chooser = tree; }

  @Override public PopupChooserBuilder<T> setTitle(String title) { this.title = title; return this; }
  @SuppressWarnings("unchecked")
  @Override public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    if (chooser instanceof JList<?> list) ((JList<T>)list).setCellRenderer((ListCellRenderer<T>)renderer);
    return this;
  }
  @Override public PopupChooserBuilder<T> setResizable(boolean forceResizable) { return this; }
  @Override public PopupChooserBuilder<T> setMovable(boolean forceMovable) { return this; }
  @Override public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) { itemChosen = callback; return this; }
  @Override public IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback) { itemsChosen = callback; return this; }
  public PopupChooserBuilder<T> setItemChosenCallback(Runnable runnable) { chosenRunnable = runnable; return this; }
  @Override public IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> callback) { itemSelected = callback; return this; }
  @Override public IPopupChooserBuilder<T> setSelectionMode(int selection) {
    if (chooser instanceof JList<?> list) list.setSelectionMode(selection);
    if (chooser instanceof JTable table) table.setSelectionMode(selection);
    return this;
  }
  @Override public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    if (chooser instanceof JList<?> list) list.setSelectedValue(preselection, shouldScroll);
    return this;
  }
  @Override public IPopupChooserBuilder<T> setFont(Font font) { chooser.setFont(font); return this; }
  @Override public IPopupChooserBuilder<T> withHintUpdateSupply() { return this; }
  @Override public IPopupChooserBuilder<T> setAccessibleName(String title) { return this; }
  @Override public IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) {
    if (chooser instanceof JList<?> list) list.setVisibleRowCount(visibleRowCount);
    return this;
  }
  public int getVisibleRowCount() { return chooser instanceof JList<?> list ? list.getVisibleRowCount() : 0; }
  @Override public IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnWindow) { return this; }
  @Override public IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPack) { autoPackHeightOnFiltering = autoPack; return this; }
  public boolean isAutoPackHeightOnFiltering() { return autoPackHeightOnFiltering; }

  public PopupChooserBuilder<T> setSouthComponent(JComponent cmp) { southComponent = cmp; return this; }
  public PopupChooserBuilder<T> setEastComponent(JComponent cmp) { eastComponent = cmp; return this; }
  public PopupChooserBuilder<T> setCouldPin(Processor<? super JBPopup> callback) { return this; }
  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; return this; }
  public PopupChooserBuilder<T> setDimensionServiceKey(String key) { return this; }
  public PopupChooserBuilder<T> setUseDimensionServiceForXYLocation(boolean use) { return this; }
  public PopupChooserBuilder<T> setCommandButton(ActiveComponent commandButton) { return this; }
  public PopupChooserBuilder<T> setModalContext(boolean modalContext) { return this; }
  public PopupChooserBuilder<T> setMinSize(Dimension dimension) { minSize = dimension; return this; }
  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) {
    chooser.registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_FOCUSED);
    return this;
  }
  public PopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { return this; }
  /**
   * The platform asks this callback before the popup closes and keeps it open when it returns
   * false; this stub never calls it.
   */
  public PopupChooserBuilder<T> setCancelCallback(Computable<Boolean> callback) { return this; }
  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean cancel) { return this; }
  public PopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancel) { return this; }
  public PopupChooserBuilder<T> setSettingButton(Component button) { return this; }
  public PopupChooserBuilder<T> addListener(JBPopupListener listener) { listeners.add(listener); return this; }
  @SuppressWarnings("unchecked")
  public PopupChooserBuilder<T> setFilteringEnabled(Function<Object, String> namer) { this.namer = (Function<? super T, String>)(Function<?, String>)namer; return this; }
  /**
   * This stub only keeps the namer for getItemsNamer and shows no filter field, unlike the
   * platform, where typing filters the items by these names.
   */
  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) { this.namer = namer; return this; }
  public Function<? super T, String> getItemsNamer() { return namer; }
  public PopupChooserBuilder<T> setFilterAlwaysVisible(boolean state) { return this; }
  public PopupChooserBuilder<T> setAutoSelectIfEmpty(boolean autoSelect) { return this; }
  public PopupChooserBuilder<T> addAdditionalChooseKeystroke(KeyStroke keyStroke) { if (keyStroke != null) chooseKeys.add(keyStroke); return this; }
  public PopupChooserBuilder<T> setContentSplitter(JBSplitter splitter) { return this; }
  public PopupChooserBuilder<T> setAdText(String ad) { return setAdText(ad, 0); }
  public PopupChooserBuilder<T> setAdText(String ad, int alignment) { return this; }
  public PopupChooserBuilder<T> setCloseOnEnter(boolean closeOnEnter) { this.closeOnEnter = closeOnEnter; return this; }
  public PopupChooserBuilder<T> setFocusOwners(Component[] focusOwners) { return this; }
  public PopupChooserBuilder<T> setAlpha(float alpha) { return this; }
  public PopupChooserBuilder<T> setMayBeParent(boolean mayBeParent) { return this; }
  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean doAutoSelect) { autoselectOnMouseMove = doAutoSelect; return this; }
  public boolean isAutoselectOnMouseMove() { return autoselectOnMouseMove; }
  /** No background search feeds this chooser. */
  public GenericListComponentUpdater<T> getBackgroundUpdater() { return null; }
  public JComponent getChooserComponent() { return chooser; }
  public JComponent getPreferableFocusComponent() { return chooser; }

  protected void addCenterComponentToContentPane(JPanel contentPane, JComponent component) { contentPane.add(component, BorderLayout.CENTER); }

  @SuppressWarnings("unchecked")
  private List<T> selectedItems() {
    List<T> items = new ArrayList<>();
    if (chooser instanceof JList<?> list) items.addAll((List<T>)list.getSelectedValuesList());
    if (chooser instanceof JTable table) for (int row : table.getSelectedRows()) items.add((T)table.getValueAt(row, 0));
    if (chooser instanceof JTree tree && tree.getSelectionPaths() != null) for (TreePath path : tree.getSelectionPaths()) items.add((T)path.getLastPathComponent());
    return items;
  }

  /** A popup of the chooser; a choose key or a double click hands the selected items on and closes it. */
  @Override public JBPopup createPopup() {
    JPanel panel = new JPanel(new BorderLayout());
    addCenterComponentToContentPane(panel, chooser);
    if (southComponent != null) panel.add(southComponent, BorderLayout.SOUTH);
    if (eastComponent != null) panel.add(eastComponent, BorderLayout.EAST);
    AbstractPopup popup = new AbstractPopup(panel, title);
    popup.setRequestFocus(requestFocus);
    if (minSize != null) popup.setMinimumSize(minSize);
    listeners.forEach(popup::addListener);
    Runnable choose = () -> {
      List<T> items = selectedItems();
      if (items.isEmpty()) return;
      if (itemChosen != null) items.forEach(itemChosen::consume);
      if (itemsChosen != null) itemsChosen.consume(new LinkedHashSet<>(items));
      if (chosenRunnable != null) chosenRunnable.run();
      popup.setOk(true);
      if (closeOnEnter) popup.cancel();
    };
    chooser.addKeyListener(new KeyAdapter() {
      @Override public void keyPressed(KeyEvent e) { if (chooseKeys.contains(KeyStroke.getKeyStrokeForEvent(e))) choose.run(); }
    });
    chooser.addMouseListener(new MouseAdapter() {
      @Override public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) choose.run(); }
    });
    if (chooser instanceof JList<?> list && itemSelected != null) {
      list.addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) selectedItems().stream().findFirst().ifPresent(itemSelected::consume); });
    }
    return popup;
  }
}
