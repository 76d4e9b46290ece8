/*
 * Stand-in for mileNix, the host program that loads plug-ins: its text editor window.
 */
package se.dradedex.milenix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import net.milenix.util.MiniIO;

/**
 * One window with a tab per open file. The last opened or reopened file is the current one.
 */
public class TextEditor {

    private static JFrame window;
    private static final JTabbedPane tabs = new JTabbedPane();
    private static final List<File> files = new ArrayList<>();

    /**
     * Opens the file, read in the milenix.file.encoding encoding, in a new tab. A file that is
     * already open has its tab selected instead.
     */
    public static void openDocument(File file) throws IOException {
        File key = file.getCanonicalFile();
        int index = files.indexOf(key);
        if ( index < 0 ) {
            JTextArea editor = new JTextArea(MiniIO.readTextFile(file));
            files.add(key);
            tabs.addTab(file.getName(), new JScrollPane(editor));
            tabs.setToolTipTextAt(tabs.getTabCount() - 1, key.getPath());
            index = files.size() - 1;
        }
        tabs.setSelectedIndex(index);
        if ( window == null ) {
            window = new JFrame("mileNix text editor");
            window.add(tabs);
            window.setSize(640, 480);
            window.setLocationRelativeTo(null);
        }
        window.setVisible(true);
        window.toFront();
    }

    public static JTextComponent getCurrentEditorComponent() {
        return (JTextComponent) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
    }
}
