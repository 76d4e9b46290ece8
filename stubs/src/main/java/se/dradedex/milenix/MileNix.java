/*
 * Stand-in for mileNix, the host program that loads plug-ins: an example start that loads the
 * Translator plug-in alone.
 */
package se.dradedex.milenix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.milenix.translators.TranslatorPlugin;

public class MileNix {

    /**
     * Usage: MileNix &lt;program folder&gt; &lt;skin folder&gt;. Each folder's texts/ holds its texts
     * files. The interpreted language is the JVM's, e.g. -Duser.language=es.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> start(new File(args[0]), new File(args[1])));
    }

    /**
     * Sets Config up, loads the plug-in into a new main window and shows it.
     */
    public static MileNixFrame start(File progDir, File skinDir) {
        Config.getConfig().progDir = progDir;
        MileNixFrame frame = new MileNixFrame();
        PluginContext context = new PluginContext(new MileNixContext(frame, skinDir));
        MileNixPlugin plugin = new TranslatorPlugin();
        plugin.init(context);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if ( plugin.onExit() ) {
                    System.exit(0);
                }
            }
        });
        frame.setVisible(true);
        return frame;
    }
}
