/*
 * Immutable crop rectangle given by origin x and y plus width and height as doubles. The
 * no-argument constructor gives the unit rectangle at 0,0 with size 1 by 1. Value equality and
 * hashing use all four fields.
 */
package app.account;

public final class NormalizedCropRect {
	public final double cropHeight;
	public final double cropWidth;
	public final double originY;
	public final double originX;

	public NormalizedCropRect() {
		this(0.0d, 0.0d, 1.0d, 1.0d);
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NormalizedCropRect)) {
			return false;
		}
		NormalizedCropRect normalizedCropRect = (NormalizedCropRect) obj;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// Double.hashCode below.
		return Double.compare(this.originX, normalizedCropRect.originX) == 0
				&& Double.compare(this.originY, normalizedCropRect.originY) == 0
				&& Double.compare(this.cropWidth,
						normalizedCropRect.cropWidth) == 0
				&& Double.compare(this.cropHeight,
						normalizedCropRect.cropHeight) == 0;
	}

	public final int hashCode() {
		// The hash expands to ((x*31 + y)*31 + width)*31 + height, over each field's
		// Double.hashCode.
		return Double.hashCode(this.cropHeight) + ((Double
				.hashCode(this.cropWidth) + ((Double.hashCode(this.originY) + (
				Double.hashCode(this.originX) * 31)) * 31)) * 31);
	}

	public final String toString() {
		return "NormalizedCropRect(x=" + this.originX + ", y=" + this.originY
				+ ", width=" + this.cropWidth + ", height=" + this.cropHeight
				+ ")";
	}

	/**
	 * The argument order is x, y, width, height, which differs from the order the fields are
	 * declared in.
	 */
	public NormalizedCropRect(double originX, double originY, double cropWidth,
			double cropHeight) {
		this.originX = originX;
		this.originY = originY;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
	}
}
