/*
 * Stand-in for mileNix, the host program that loads plug-ins: what the host hands a plug-in.
 */
package se.dradedex.milenix;

import javax.swing.JMenuItem;

public class PluginContext {

    private final MileNixContext mileNixContext;

    public PluginContext(MileNixContext mileNixContext) {
        this.mileNixContext = mileNixContext;
    }

    public MileNixContext getMileNixContext() {
        return mileNixContext;
    }

    /**
     * Adds the item at the end of the main window's Tools menu.
     */
    public void addToolsMenuItem(JMenuItem item) {
        mileNixContext.getFrame().getToolsMenu().add(item);
    }
}
