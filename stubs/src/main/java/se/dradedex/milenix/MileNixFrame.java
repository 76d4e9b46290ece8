/*
 * Stand-in for mileNix, the host program that loads plug-ins: its main window.
 */
package se.dradedex.milenix;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class MileNixFrame extends JFrame {

    private final JMenu toolsMenu = new JMenu("Tools");

    public MileNixFrame() {
        super("mileNix");
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(toolsMenu);
        setJMenuBar(menuBar);
        setSize(480, 320);
    }

    public JMenu getToolsMenu() {
        return toolsMenu;
    }
}
