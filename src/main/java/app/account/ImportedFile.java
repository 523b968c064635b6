/*
 * Immutable record of a file's relative path, URI and byte size, compared, hashed and printed by
 * all three fields.
 */
package app.account;

import app.hash.CommonUtils;

import java.util.Objects;

public final class ImportedFile {

   public final String relativePath;
   public final String uri;
   public final long byteSize;

   public ImportedFile(String relativePath, String uri, long byteSize) {
      this.relativePath = relativePath;
      this.uri = uri;
      this.byteSize = byteSize;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof ImportedFile)) {
         return false;
      }
      ImportedFile other = (ImportedFile) o;
      if (!Objects.equals(relativePath, other.relativePath)) {
         return false;
      }
      if (!Objects.equals(uri, other.uri)) {
         return false;
      }
      return byteSize == other.byteSize;
   }

   /**
    * relativePath is hashed directly and must be non-null; uri goes through the helper, and the
    * size is added last through Long.hashCode.
    */
   @Override
   public final int hashCode() {
      int result = relativePath.hashCode() * 31;
      result = CommonUtils.mixStringHash(uri, result, 31);
      return Long.hashCode(byteSize) + result;
   }

   @Override
   public final String toString() {
      return CommonUtils.stringBuilderOf("ImportedFile(relativePath=", relativePath, ", uri=", uri, ", byteSize=").append(byteSize).append(")").toString();
   }
}
