/*
 * Shows a text field and a "..." button side by side in one panel. Each edit of the text is
 * converted to the item's class type and offered through setValue. setValue can be vetoed by
 * vetoable listeners; otherwise it stores the value, writes it to the field and publishes the
 * change. The editor keeps its own value and flags, taken from the item when it is built.
 */
package y.option;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import y.util.ObjectStringConversion;

/**
 * A Swing item editor: a text field with a button beside it. Typed text becomes the value,
 * converted to the item's class type; text that doesn't convert leaves the value as it was.
 */
class TextButtonItemEditor extends AbstractItemEditor {
  protected final JTextField textField;
  protected final JButton browseControl;
  private final JPanel panel;
  private Object value;
  private boolean valueUndefined;
  private boolean enabled = true;
  /**
   * True only while typed() calls setValue, so the field is not rewritten from inside its own
   * document listener, where Swing forbids changing the document.
   */
  private boolean typing;

  TextButtonItemEditor(OptionItem item, Map attributeMap, JTextField textField) {
    super(item);
    this.textField = textField;
    this.browseControl = new JButton("...");
    this.panel = new JPanel(new BorderLayout());
    panel.add(textField, BorderLayout.CENTER);
    panel.add(browseControl, BorderLayout.EAST);
    // Attributes from the map are copied into this editor's own attributes; the map itself is not
    // kept.
    if (attributeMap != null) {
      for (Iterator it = attributeMap.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        attributes.setAttribute((String) e.getKey(), e.getValue());
      }
    }
    this.value = item.getValue();
    this.valueUndefined = item.isValueUndefined();
    // The text is set before the listener is added, so this first setText does not go through
    // typed().
    textField.setText(value == null ? "" : value.toString());
    textField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { typed(); }
      public void removeUpdate(DocumentEvent e) { typed(); }
      public void changedUpdate(DocumentEvent e) { typed(); }
    });
  }

  private void typed() {
    Class type = item.getClassType();
    Object v;
    // A null or Object type takes the raw text. Otherwise the shared converter parses it: for an
    // Integer item, "12" gives 12, while "12a" throws NumberFormatException and the value stays as
    // it was.
    try {
      v = type == null || type == Object.class ? textField.getText()
          : ObjectStringConversion.getInstance().convertToObject(textField.getText(), type);
    } catch (RuntimeException e) {
      return;
    }
    typing = true;
    try {
      setValue(v);
    } finally {
      typing = false;
    }
  }

  public JComponent getComponent() {
    return panel;
  }

  public Object getValue() {
    return value;
  }

  /** A vetoed change keeps the old value. */
  public void setValue(Object value) {
    Object old = this.value;
    // An equal value, arrays compared by element, sends no veto query and no change event.
    if (ValueUtil.differs(old, value)) {
      try {
        fireVetoableChange(PROPERTY_VALUE, old, value);
      } catch (PropertyVetoException e) {
        // After a veto the undefined flag is also left as it was.
        return;
      }
      this.value = value;
      if (!typing) {
        textField.setText(value == null ? "" : value.toString());
      }
      publishValueChange(old, value);
    }
    // Setting any value, even an equal one, marks the value as defined.
    setValueUndefined(false);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    // Setting the same flag again does nothing. A real change enables or disables both the field
    // and the button together.
    if (old != enabled) {
      this.enabled = enabled;
      textField.setEnabled(enabled);
      browseControl.setEnabled(enabled);
      publishEnabledChange(old, enabled);
    }
  }

  public boolean isValueUndefined() {
    return valueUndefined;
  }

  public void setValueUndefined(boolean undefined) {
    boolean old = this.valueUndefined;
    if (old != undefined) {
      this.valueUndefined = undefined;
      publishValueUndefinedChange(old, undefined);
    }
  }
}
