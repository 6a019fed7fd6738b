package com.intellij.ide.z.o;

import java.awt.Graphics;

import javax.swing.JButton;

class G extends JButton {

    final U this$0;

    G(U loginPanel) {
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
