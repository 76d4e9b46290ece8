/*
 * Stand-in for mileNix, the host program that loads plug-ins: the plug-in interface.
 */
package se.dradedex.milenix;

/**
 * A plug-in that mileNix loads. The host calls init once at start and asks onExit before it
 * quits.
 */
public interface MileNixPlugin {

    void init(PluginContext context);

    /**
     * Returns false to keep mileNix from exiting.
     */
    boolean onExit();
}
