/*
 * Routes ImageDecoder header callbacks to one of two decoder setups chosen by mode: 0 goes to
 * Dispatcher.configureDecoder, and any other value goes to AttachmentStore.configureDecoder.
 */
package app.bridera;

import android.graphics.ImageDecoder;

import app.attachment.AttachmentStore;

public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
   public final int mode;

   @Override
   public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source src) {
      switch(this.mode) {
      case 0:
         Dispatcher.configureDecoder(decoder, info, src);
         break;
      default:
         AttachmentStore.configureDecoder(decoder, info, src);
      }

   }

   public HeaderDecodedListener(int mode) {
      this.mode = mode;
   }
}
