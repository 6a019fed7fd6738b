package com.intellij.ide.focusborder;

import com.intellij.ide.gdpr.Consent;
import java.awt.BorderLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** The consent the sign-in asks for: its text with a check box, checked as the consent stands. */
class ConsentHandler extends JPanel {
  final Consent consent;
  final JCheckBox checkBox;
  final long key;

  ConsentHandler(Consent consent, byte keyHigh, int keyMid, int keyLow) {
    super(new BorderLayout());
    this.consent = consent;
    // Bits 56 to 63 hold keyHigh, bits 24 to 55 hold keyMid, and bits 0 to 23 hold keyLow's low 24
    // bits. For example, 1, 2 and 3 give 0x0100000002000003.
    this.key = (long) keyHigh << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
    checkBox = new JCheckBox(consent.getText(), consent.isAccepted());
    setOpaque(false);
    add(checkBox, BorderLayout.CENTER);
  }
}
