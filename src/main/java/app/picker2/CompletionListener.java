/*
 * Handles MediaPlayer completion for one of two owners chosen by variant: a VoiceRecorder for 0,
 * and otherwise a VideoDialog, which it dismisses.
 */
package app.picker2;

import android.media.MediaPlayer;

import app.imagecrop.VideoDialog;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
   public final int variant;
   public final Object owner;

   public CompletionListener(int variant, Object owner) {
      this.variant = variant;
      this.owner = owner;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      switch (this.variant) {
         case 0:
            VoiceRecorder recorder = (VoiceRecorder)this.owner;
            synchronized(recorder) {
               // The identity check under the recorder's lock stops a late completion from
               // releasing a newer player that playPreview has since started.
               if (recorder.player == player) {
                  recorder.player = null;
                  player.release();
               }
            }
            break;
         default:
            VideoDialog dialog = (VideoDialog)this.owner;
            dialog.dismiss();
      }
   }
}
