/*
 * Runnable posted by the picker. Mode 0 snaps the picker to its nearest row through
 * ScrollPicker.settle. Any other mode scrolls straight to the row already selected, with the
 * programmatic flag set so that the scroll does not trigger a settle.
 */
package app.imagecrop;

public final class ScrollSettleTask implements Runnable {
    public final int mode;
    public final ScrollPicker owner;

    public ScrollSettleTask(ScrollPicker scrollPicker, int selectCurrent) {
        this.mode = selectCurrent;
        this.owner = scrollPicker;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ScrollPicker.settle(this.owner);
                break;
            case 1:
                int selectedIndex = this.owner.selectedIndex;
                this.owner.programmatic = true;
                this.owner.scrollView.scrollTo(0, selectedIndex * this.owner.itemHeight);
                this.owner.programmatic = false;
                break;
            default:
                int selectedIndex2 = this.owner.selectedIndex;
                this.owner.programmatic = true;
                this.owner.scrollView.scrollTo(0, selectedIndex2 * this.owner.itemHeight);
                this.owner.programmatic = false;
                break;
        }
    }
}
