/*
 * Stand-in for mileNix, the host program that loads plug-ins: the running program's state.
 */
package se.dradedex.milenix;

import java.io.File;

public class MileNixContext {

    private final MileNixFrame frame;
    private final File skinDir;

    /**
     * @param skinDir the selected skin's folder, whose texts/ holds the skin's texts files
     */
    public MileNixContext(MileNixFrame frame, File skinDir) {
        this.frame = frame;
        this.skinDir = skinDir;
    }

    public File getSkinDir() {
        return skinDir;
    }

    public MileNixFrame getFrame() {
        return frame;
    }
}
