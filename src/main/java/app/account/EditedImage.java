/*
 * Immutable record of an image file's relative path, URI, byte size, and pixel width and height,
 * compared, hashed and printed by all five fields.
 */
package app.account;

import app.hash.CommonUtils;

import java.util.Objects;

public final class EditedImage {

   public final String relativePath;
   public final String uri;
   public final long byteSize;
   public final int width;
   public final int height;

   public EditedImage(String relativePath, String uri, long byteSize, int width, int height) {
      this.relativePath = relativePath;
      this.uri = uri;
      this.byteSize = byteSize;
      this.width = width;
      this.height = height;
   }

   /**
    * Two images are equal only when every field matches; the strings compare with Objects.equals,
    * so a null path or URI is accepted here.
    */
   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof EditedImage)) {
         return false;
      }
      EditedImage other = (EditedImage) o;
      if (!Objects.equals(relativePath, other.relativePath)) {
         return false;
      }
      if (!Objects.equals(uri, other.uri)) {
         return false;
      }
      if (byteSize != other.byteSize) {
         return false;
      }
      if (width != other.width) {
         return false;
      }
      return height == other.height;
   }

   /**
    * Folds the fields in declaration order with multiplier 31, the same fields equals compares;
    * relativePath must be non-null because its hashCode is called directly.
    */
   @Override
   public final int hashCode() {
      int result = this.relativePath.hashCode() * 31;
      result = CommonUtils.mixStringHash(uri, result, 31);
      result = CommonUtils.mixLongHash(byteSize, result, 31);
      result = CommonUtils.mixIntHash(width, result, 31);
      return Integer.hashCode(height) + result;
   }

   @Override
   public final String toString() {
      return CommonUtils.stringBuilderOf("EditedImage(relativePath=", relativePath, ", uri=", uri, ", byteSize=").append(byteSize).append(", width=")
            .append(width).append(", height=").append(height).append(")").toString();
   }
}
