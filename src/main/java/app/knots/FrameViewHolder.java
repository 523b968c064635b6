/*
 * Row holder whose single FrameLayout the adapter empties and refills on every full bind.
 */
package app.knots;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class FrameViewHolder extends RecyclerView.ViewHolder {
    public final FrameLayout container;

    public FrameViewHolder(FrameLayout frameLayout) {
        super(frameLayout);
        this.container = frameLayout;
    }
}
