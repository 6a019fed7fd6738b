// Stand-in for the host platform's master-details settings page: a tree of named configurables on the left, the
// selected one's panel on the right, the add/remove actions above the tree.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.options.Configurable;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public abstract class MasterDetailsComponent implements Configurable {
  protected final MyNode myRoot = new MyNode(null);
  protected final JTree myTree = new JTree(new DefaultTreeModel(myRoot));
  private final JPanel myDetails = new JPanel(new BorderLayout());
  private JComponent myComponent;
  private final List<AnAction> myToolbarActions = new ArrayList<>();

  /** An action group whose first child is preselected when it pops up. */
  public interface ActionGroupWithPreselection {
    ActionGroup getActionGroup();
  }

  public static class MyNode extends DefaultMutableTreeNode {
    public MyNode(NamedConfigurable<?> configurable) {
      super(configurable);
    }

    public NamedConfigurable<?> getConfigurable() {
      return (NamedConfigurable<?>)getUserObject();
    }

    public String getDisplayName() {
      return getConfigurable() == null ? "" : getConfigurable().getDisplayName();
    }

    @Override
    public String toString() {
      return getDisplayName();
    }
  }

  public class MyDeleteAction extends AnAction {
    /**
     * The argument is ignored, so removal is never disabled here, while the host can use it to
     * decide when removal is available.
     */
    public MyDeleteAction(Object owner) {
      super("Remove");
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      List<MyNode> selected = new ArrayList<>();
      TreePath[] paths = myTree.getSelectionPaths();
      if (paths != null) for (TreePath path : paths) if (path.getLastPathComponent() instanceof MyNode node && node != myRoot) selected.add(node);
      removeNodes(selected);
    }
  }

  /** Sets up the tree: root hidden, the selected node's panel shown on the right. */
  protected void initTree() {
    myTree.setRootVisible(false);
    myTree.addTreeSelectionListener(e -> updateDetails());
  }

  protected void initUi() {
    reloadTree();
  }

  private void updateDetails() {
    myDetails.removeAll();
    Object selected = myTree.getLastSelectedPathComponent();
    if (selected instanceof MyNode node && node.getConfigurable() != null) myDetails.add(node.getConfigurable().createComponent(), BorderLayout.CENTER);
    else myDetails.add(new JLabel(getEmptySelectionString()), BorderLayout.CENTER);
    myDetails.revalidate();
    myDetails.repaint();
  }

  protected String getEmptySelectionString() {
    return null;
  }

  protected List<AnAction> createActions(boolean fromPopup) {
    return Collections.emptyList();
  }

  @Override
  public JComponent createComponent() {
    if (myComponent != null) return myComponent;
    initUi();
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    myToolbarActions.clear();
    myToolbarActions.addAll(createActions(false));
    for (AnAction action : myToolbarActions) {
      // The button's enabled state is never refreshed from the action's update, as the host's
      // toolbar does.
      JButton button = new JButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
      button.addActionListener(e -> {
        if (action instanceof ActionGroup group) {
          // Group children come up in a plain popup menu with none preselected, even for an
          // ActionGroupWithPreselection.
          JPopupMenu menu = new JPopupMenu();
          for (AnAction child : group.getChildren(null)) {
            JMenuItem item = new JMenuItem(child.getTemplatePresentation().getText(), child.getTemplatePresentation().getIcon());
            item.addActionListener(ev -> perform(child));
            menu.add(item);
          }
          menu.show(button, 0, button.getHeight());
        }
        else perform(action);
      });
      toolbar.add(button);
    }
    JPanel master = new JPanel(new BorderLayout());
    master.add(toolbar, BorderLayout.NORTH);
    master.add(new JScrollPane(myTree), BorderLayout.CENTER);
    updateDetails();
    myComponent = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master, myDetails);
    return myComponent;
  }

  /** The actions of the toolbar above the tree. */
  public List<AnAction> getToolbarActions() {
    return myToolbarActions;
  }

  /** Performs [action] as its toolbar button would. */
  public void perform(AnAction action) {
    action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "MasterDetails", (DataContext)dataId -> null));
  }

  private void reloadTree() {
    ((DefaultTreeModel)myTree.getModel()).reload();
  }

  protected void addNode(MyNode node, MyNode parent) {
    parent.add(node);
    reloadTree();
  }

  protected void removeNodes(List<MyNode> nodes) {
    for (MyNode node : nodes) node.removeFromParent();
    reloadTree();
    updateDetails();
  }

  protected void selectNodeInTree(DefaultMutableTreeNode node) {
    if (node != null) myTree.setSelectionPath(new TreePath(node.getPath()));
  }

  protected void selectNodeInTree(String displayName) {
    // Only the root's direct children are searched, unlike the host, which finds the name anywhere
    // in the tree.
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      MyNode node = (MyNode)myRoot.getChildAt(i);
      if (node.getDisplayName().equals(displayName)) selectNodeInTree(node);
    }
  }

  protected Object getSelectedObject() {
    Object selected = myTree.getLastSelectedPathComponent();
    return selected instanceof MyNode node && node.getConfigurable() != null ? node.getConfigurable().getEditableObject() : null;
  }

  protected void processRemovedItems() {
  }

  private List<Configurable> configurables() {
    List<Configurable> result = new ArrayList<>();
    for (int i = 0; i < myRoot.getChildCount(); i++) result.add(((MyNode)myRoot.getChildAt(i)).getConfigurable());
    return result;
  }

  @Override
  public void reset() {
    for (Configurable configurable : configurables()) configurable.reset();
    reloadTree();
  }

  @Override
  public void apply() {
    processRemovedItems();
    for (Configurable configurable : configurables()) if (configurable.isModified()) configurable.apply();
  }

  @Override
  public boolean isModified() {
    for (Configurable configurable : configurables()) if (configurable.isModified()) return true;
    return false;
  }

  @Override
  public void disposeUIResources() {
    for (Configurable configurable : configurables()) configurable.disposeUIResources();
    myComponent = null;
  }
}
