/*
 * Stand-in for the BrowserLauncher that mileNix bundles, for the desktop's file manager, which
 * this machine lacks: a file chooser shows the folder instead.
 */
package edu.stanford.ejalbert;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class BrowserLauncher {

    /**
     * Shows the file's folder with the file selected, in a modal window. The file need not
     * exist, but its folder must.
     */
    public static void showInFileSystem(File file) throws IOException {
        File folder = file.getAbsoluteFile().getParentFile();
        if ( folder == null || !folder.isDirectory() ) {
            throw new IOException("Can't show " + file + ": no such folder");
        }
        JFileChooser chooser = new JFileChooser(folder);
        chooser.setSelectedFile(file.getAbsoluteFile());
        chooser.setDialogTitle(folder.getPath());
        chooser.showDialog(null, "Close");
    }
}
