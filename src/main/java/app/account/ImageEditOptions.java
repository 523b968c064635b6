/*
 * Immutable crop and rotation settings: a crop aspect string, a rotation in degrees and a
 * NormalizedCropRect, with value equality over all three.
 */
package app.account;

import app.hash.CommonUtils;

import java.util.Objects;

public final class ImageEditOptions {

   public final String cropAspect;
   public final int rotationDegrees;
   public final NormalizedCropRect cropRect;

   public ImageEditOptions(String cropAspect, int rotationDegrees, NormalizedCropRect cropRect) {
      this.cropAspect = cropAspect;
      this.rotationDegrees = rotationDegrees;
      this.cropRect = cropRect;
   }

   /**
    * The crop rectangles are compared through NormalizedCropRect's own equals.
    */
   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof ImageEditOptions)) {
         return false;
      }
      ImageEditOptions other = (ImageEditOptions) o;
      if (!Objects.equals(cropAspect, other.cropAspect)) {
         return false;
      }
      if (rotationDegrees != other.rotationDegrees) {
         return false;
      }
      if (!Objects.equals(cropRect, other.cropRect)) {
         return false;
      }
      return true;
   }

   /**
    * cropAspect and cropRect must be non-null for hashing; the rotation is folded in between them
    * with multiplier 31.
    */
   @Override
   public final int hashCode() {
      int result = this.cropAspect.hashCode() * 31;
      result = CommonUtils.mixIntHash(rotationDegrees, result, 31);
      return cropRect.hashCode() + result;
   }

   @Override
   public final String toString() {
      return "ImageEditOptions(cropAspect=" + cropAspect + ", rotationDegrees=" + rotationDegrees + ", cropRect=" + cropRect + ")";
   }
}
