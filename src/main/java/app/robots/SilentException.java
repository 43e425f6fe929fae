/*
 * An unchecked exception with no message or cause, built with suppression and stack trace writing
 * both off, so throwing it records no stack trace.
 */
package app.robots;

public final class SilentException extends RuntimeException {
  public SilentException() {
    super(null, null, false, false);
  }
}
