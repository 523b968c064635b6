/*
 * Immutable rectangle of double left, top, width and height, as returned by ImageFitter.fitBounds,
 * with field-by-field value equality.
 */
package app.timetable;

public final class ImageBounds {
    public final double height;
    public final double left;
    public final double top;
    public final double width;

    public ImageBounds(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ImageBounds)) {
                return false;
            }
            ImageBounds bounds = (ImageBounds) other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches Double.hashCode below, so equal bounds always hash alike.
            if (Double.compare(this.left, bounds.left) != 0) {
                return false;
            }
            if (Double.compare(this.top, bounds.top) != 0) {
                return false;
            }
            if (Double.compare(this.width, bounds.width) != 0) {
                return false;
            }
            if (Double.compare(this.height, bounds.height) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the four fields in constructor order, multiplying the running value by 31 between
        // steps; the last field is added without a final multiply.
        int hash = Double.hashCode(this.left) * 31;
        int result = (Double.hashCode(this.top) + hash) * 31;
        int result2 = (Double.hashCode(this.width) + result) * 31;
        return Double.hashCode(this.height) + result2;
    }

    @Override
    public final String toString() {
        return "ImageBounds(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
