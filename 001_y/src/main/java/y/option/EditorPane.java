package y.option;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A Swing panel that edits all items of an option handler, one row an item: a file chooser
 * field for file items, a text field for the others. Ctrl+Enter in a field submits, that is
 * commits the values to the items. The pane registers itself as an editor of the handler.
 */
public class EditorPane extends DefaultCompoundEditor {
  private final JPanel panel = new JPanel(new GridBagLayout());

  public EditorPane(OptionHandler handler) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2, 4, 2, 4);
    gbc.anchor = GridBagConstraints.WEST;
    int row = 0;
    // The row advances in the loop header, so each item gets its own grid row, in the handler's
    // item order.
    for (Iterator it = handler.getItems().iterator(); it.hasNext(); row++) {
      OptionItem item = (OptionItem) it.next();
      TextButtonItemEditor editor = item instanceof FileOptionItem
          ? new FileItemEditor(item, null) : new TextButtonItemEditor(item, null, new JTextField(12));
      // The browse button shows only for file items.
      editor.browseControl.setVisible(item instanceof FileOptionItem);
      editor.textField.addKeyListener(new SubmitKeyListener(this));
      addEditor(editor);
      // The constraints object is reused. GridBagLayout copies it on each add, so every field is
      // set again before each add.
      gbc.gridy = row;
      gbc.gridx = 0;
      gbc.fill = GridBagConstraints.NONE;
      panel.add(new JLabel(item.getName()), gbc);
      gbc.gridx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      panel.add(editor.getComponent(), gbc);
    }
    // Registered only after all child editors are in, so editor listeners see the complete pane.
    handler.addEditor(this);
  }

  public JComponent getComponent() {
    return panel;
  }

  /** Commits the edited values to the items. */
  public void submit() {
    commitValue();
  }
}
