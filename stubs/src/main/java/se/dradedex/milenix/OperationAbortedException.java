/*
 * Stand-in for mileNix, the host program that loads plug-ins: thrown when the user cancels.
 */
package se.dradedex.milenix;

public class OperationAbortedException extends RuntimeException {
}
