/*
 * Value object for a finished recording, holding its file URI string and file name, with equality
 * and hashing over both fields.
 */
package app.picker2;

public final class RecordingResult {
   public final String uri;
   public final String fileName;

   public RecordingResult(String uri, String fileName) {
      super();
      this.uri = uri;
      this.fileName = fileName;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof RecordingResult) {
            RecordingResult result = (RecordingResult)other;
            // Both fields are assumed non-null here and in hashCode; a null uri throws
            // NullPointerException.
            if (this.uri.equals(result.uri) && this.fileName.equals(result.fileName)) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Mixes the two field hashes around a fixed constant; only uri and fileName vary, so results
      // that are equal always hash alike.
      int hash = (this.uri.hashCode() * 31 + 187090232) * 31;
      return this.fileName.hashCode() + hash;
   }

   // The mime type is always audio/mp4.
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("RecordingResult(uri=");
      builder.append(this.uri);
      builder.append(", mimeType=audio/mp4, fileName=");
      builder.append(this.fileName);
      builder.append(")");
      return builder.toString();
   }
}
