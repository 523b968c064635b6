/*
 * Checked exception that VoiceRecorder throws for recording, playback and file failures, with an
 * optional cause.
 */
package app.picker2;

public final class RecorderException extends Exception {
   public RecorderException(String message, Throwable cause) {
      super(message, cause);
   }
}
