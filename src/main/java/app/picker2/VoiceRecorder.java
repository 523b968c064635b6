/*
 * Records voice clips into the app cache and plays them back, guarding its recorder, output file
 * and player with the object's lock. startRecording creates a uniquely named tie-voice-*.m4a file
 * and starts a MediaRecorder; stopRecording turns the result into a RecordingResult or deletes it,
 * and discardRecording throws it away. playPreview keeps one player at a time, stopPlayback ends
 * it, and close runs both cleanups. deleteTempFile removes only tie-voice files directly inside
 * the cache directory.
 */
package app.picker2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import app.internal.CompatHelper;
import app.text.IntParser;
import app.util.Intrinsics;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class VoiceRecorder implements Closeable {
   public final Context context;
   public MediaRecorder recorder;
   public File outputFile;
   public MediaPlayer player;

   public VoiceRecorder(Context context) {
      super();
      this.context = context;
   }

   /**
    * Clears both fields before stopping, so later calls see no active recording even if stop or
    * release fails. With nothing recording, only a leftover file is deleted.
    */
   public final synchronized void discardRecording() {
      MediaRecorder recorder = this.recorder;
      File file = this.outputFile;
      this.recorder = null;
      this.outputFile = null;
      if (recorder != null) {
         try {
            // Stop fails when nothing usable was captured; that is ignored because the file is
            // discarded anyway. A release failure is rethrown as RecorderException once the file
            // is deleted.
            recorder.stop();
         } catch (Throwable ignored) {
         }

         try {
            recorder.release();
         } catch (Throwable e) {
            try {
               throw sneakyThrow(new RecorderException("取消录音失败", e));
            } finally {
               if (file != null) {
                  file.delete();
               }
            }
         }
      }

      if (file != null) {
         file.delete();
      }
   }

   /**
    * Releases any earlier player first so only one preview plays at a time. On failure the new
    * player is released and cleared before the exception is wrapped.
    */
   public final synchronized void playPreview(String uri) throws RecorderException {
      try {
         MediaPlayer existing = this.player;
         if (existing != null) {
            existing.release();
         }

         this.player = null;
         MediaPlayer mp = new MediaPlayer();
         this.player = mp;
         mp.setDataSource(this.context, Uri.parse(uri));
         mp.setOnCompletionListener(new CompletionListener(0, this));
         mp.prepare();
         mp.start();
      } catch (Throwable e) {
         MediaPlayer failed = player;
         if (failed != null) {
            failed.release();
         }
         player = null;
         throw new RecorderException("无法试听录音", e);
      }
   }

   @Override
   public final synchronized void close() {
      // Playback is stopped before the recording is discarded.
      this.stopPlayback();
      this.discardRecording();
   }

   public final void deleteTempFile(String uri) throws RecorderException, IOException {
      Intrinsics.checkNotNullParameter("uri", uri);
      String path = Uri.parse(uri).getPath();
      // Canonicalising both paths resolves ".." segments and links before the parent check, so
      // only a file whose real location is directly in the cache directory matches.
      File file = (new File(path == null ? "" : path)).getCanonicalFile();
      File cacheDir = this.context.getCacheDir().getCanonicalFile();
      // Only recordings created by this class in the cache directory may be deleted.
      if (Intrinsics.areEqual(file.getParentFile(), cacheDir)) {
         String name = file.getName();
         Intrinsics.checkNotNullExpressionValue("getName(...)", name);
         if (IntParser.startsWith(name, "tie-voice-")) {
            // A file that no longer exists counts as deleted.
            if (file.exists() && !file.delete()) {
               throw new RecorderException("无法删除录音临时文件", null);
            } else {
               return;
            }
         }
      }

      throw new RecorderException("录音文件地址无效", null);
   }

   public final synchronized void startRecording(int maxDurationSeconds) throws RecorderException {
      // 0 is PERMISSION_GRANTED; a recording already in progress rejects a second start.
      if (CompatHelper.checkSelfPermission(this.context, "android.permission.RECORD_AUDIO") != 0) {
         throw new RecorderException("没有麦克风权限", null);
      } else if (this.recorder != null) {
         throw new RecorderException("录音已经开始", null);
      } else {
         File file = null;
         MediaRecorder newRecorder = null;

         try {
            file = new File(this.context.getCacheDir(), "tie-voice-" + UUID.randomUUID() + ".m4a");
            newRecorder = new MediaRecorder();
            // The constants 1, 2 and 3 select the microphone, an MPEG-4 container and the AAC
            // encoder, which gives mono at 16 kHz and 64 kbps to match the .m4a name.
            newRecorder.setAudioSource(1);
            newRecorder.setOutputFormat(2);
            newRecorder.setAudioEncoder(3);
            newRecorder.setAudioChannels(1);
            newRecorder.setAudioSamplingRate(16000);
            newRecorder.setAudioEncodingBitRate(64000);
            // The limit is clamped to 1..7200 seconds plus one second, in milliseconds: 60 gives
            // 61000, 0 gives 2000, and 9000 gives 7201000.
            newRecorder.setMaxDuration((kotlin.ranges.RangesKt.coerceIn(maxDurationSeconds, 1, 7200) + 1) * 1000);
            newRecorder.setOutputFile(file.getAbsolutePath());
            newRecorder.prepare();
            newRecorder.start();
            // Fields are set only after start succeeds, so a failed start leaves the object idle;
            // the catch releases the recorder and deletes the partial file.
            this.recorder = newRecorder;
            this.outputFile = file;
         } catch (Throwable e) {
            if (newRecorder != null) {
               newRecorder.release();
            }

            if (file != null) {
               file.delete();
            }

            throw new RecorderException("无法开始录音", e);
         }
      }
   }

   /**
    * Needs an active recording. After a successful stop and release, a missing or empty file is
    * deleted and reported as too short. Otherwise the output field is cleared and the file's URI
    * and name are returned. Every failure ends in the shared cleanup below.
    */
   public final synchronized RecordingResult stopRecording() throws RecorderException {
      MediaRecorder recorder = this.recorder;
      File file = this.outputFile;
      if (recorder == null || file == null) {
         throw new RecorderException("当前没有正在进行的录音", null);
      }

      Throwable failure;
      stopFailed: {
         try {
            recorder.stop();
         } catch (Throwable stopError) {
            // Whether release succeeds or throws, the inner catch captures either the stop error
            // or the release error and jumps to the shared cleanup.
            try {
               recorder.release();
               this.recorder = null;
               throw stopError;
            } catch (Throwable releaseError) {
               failure = releaseError;
               break stopFailed;
            }
         }

         try {
            recorder.release();
            this.recorder = null;
            if (!file.exists() || file.length() == 0L) {
               file.delete();
               this.outputFile = null;
               throw new RecorderException("录音时间太短，请重试", null);
            }

            this.outputFile = null;
            String fileUri = Uri.fromFile(file).toString();
            Intrinsics.checkNotNullExpressionValue("toString(...)", fileUri);
            String name = file.getName();
            Intrinsics.checkNotNullExpressionValue("getName(...)", name);
            return new RecordingResult(fileUri, name);
         } catch (Throwable error) {
            failure = error;
         }
      }

      // The recorder may already be released, so an error from this second release is ignored.
      try {
         recorder.release();
      } catch (Throwable ignored) {
      }

      this.recorder = null;
      this.outputFile = null;
      file.delete();
      if (failure instanceof RecorderException) {
         throw (RecorderException)failure;
      } else {
         throw new RecorderException("录音时间太短或录音已结束，请重试", failure);
      }
   }

   public final synchronized void stopPlayback() {
      MediaPlayer current = this.player;
      if (current != null) {
         // Stop throws if the player never started or was already stopped; that error is ignored,
         // and the player is still released.
         try {
            current.stop();
         } catch (Throwable ignored) {
         }

         current.release();
      }

      this.player = null;
   }

   // Rethrows a checked exception from a method that does not declare it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
