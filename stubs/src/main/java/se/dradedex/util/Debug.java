/*
 * Stand-in for mileNix, the host program that loads plug-ins: its error reporting.
 */
package se.dradedex.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Debug {

    /**
     * Shows the exception's message in a modal error dialog over the given window.
     */
    public static void showErrorDialog(Component parent, Throwable ex) {
        JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
}
