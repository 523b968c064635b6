package app.bridera;

/**
 * Moves the pager one page when run. An offset of 0 counts as not negative and moves back a page.
 */
public final class PageFlipTask implements Runnable {
   public final LauncherView pager;
   public final float offset;

   public PageFlipTask(LauncherView pager, float offset) {
      this.pager = pager;
      this.offset = offset;
   }

   @Override
   public final void run() {
      // A negative offset moves to the next page, otherwise to the previous one.
      this.pager.setCurrentPage(this.pager.getCurrentPage() + (this.offset < 0.0F ? 1 : -1));
   }
}
