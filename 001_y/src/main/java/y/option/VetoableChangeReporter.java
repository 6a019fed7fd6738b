package y.option;

import java.beans.VetoableChangeListener;

/**
 * Lets listeners veto changes of its properties.
 */
public interface VetoableChangeReporter {
  /**
   * Listeners added here may refuse a change by throwing PropertyVetoException.
   */
  void addVetoableChangeListener(VetoableChangeListener listener);

  void removeVetoableChangeListener(VetoableChangeListener listener);
}
