/*
 * Stand-in for mileNix, the host program that loads plug-ins: work under a progress dialog.
 */
package net.milenix.util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Runs a task on each item in a background thread, while a modal progress dialog with a Cancel
 * button shows. For example: Work.on(files).titled("Copying").forEach(f -&gt; copy(f)).
 */
public class Work<T> {

    /**
     * A task that may throw any exception.
     */
    public interface Task<T> {

        void run(T item) throws Exception;
    }

    private final List<T> items;
    private String title = "";
    private volatile boolean aborted;
    private volatile Exception failure;

    private Work(Collection<T> items) {
        this.items = new ArrayList<>(items);
    }

    public static <T> Work<T> on(Collection<T> items) {
        return new Work<>(items);
    }

    public Work<T> titled(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns when every item is done, the user has cancelled, or the task has thrown. Cancel
     * stops after the item under way. An exception from the task ends the work and is thrown on
     * here as it is, checked or not, so the caller catches the task's own exceptions. Call it on
     * the event dispatch thread.
     */
    public Work<T> forEach(Task<? super T> task) {
        JDialog dialog = new JDialog((JDialog) null, title, true);
        JProgressBar bar = new JProgressBar(0, items.size());
        bar.setStringPainted(true);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> aborted = true);
        dialog.add(bar, BorderLayout.CENTER);
        dialog.add(cancel, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        new Thread(() -> {
            try {
                for (int i = 0; i < items.size() && !aborted; i++) {
                    task.run(items.get(i));
                    int done = i + 1;
                    SwingUtilities.invokeLater(() -> bar.setValue(done));
                }
            } catch (Exception ex) {
                failure = ex;
            }
            // Queued behind the dialog's own showing, so it closes even when the work is quick.
            SwingUtilities.invokeLater(dialog::dispose);
        }, title).start();
        dialog.setVisible(true);
        if ( failure != null ) {
            Work.<RuntimeException>rethrow(failure);
        }
        return this;
    }

    public boolean isAborted() {
        return aborted;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> void rethrow(Exception ex) throws E {
        throw (E) ex;
    }
}
