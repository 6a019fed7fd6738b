package com.intellij.ide.focusborder;

import java.awt.Graphics;

import javax.swing.JButton;

class FocusBorderButton extends JButton {

    final LoginPanel this$0;

    /**
     * No border setting is made here, so the button keeps JButton's default border until its first
     * paint.
     */
    FocusBorderButton(LoginPanel loginPanel) {
        this.this$0 = loginPanel;
    }

    // Only draw the border while the button has keyboard focus
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The setting applies from the next repaint on, since the border is painted after this
        // method returns, so focus changes show one repaint later.
        setBorderPainted(hasFocus());
    }
}
