package app.login;

import core.VoidValue;
import app.function.Clock;

/**
 * Mode 1 returns the token of the session the owner's client serves. Every other mode cancels the owner.
 */
public final class ServiceCallTask implements Clock {
   public final int mode;
   public final WechatQrLoginPanel owner;

   public ServiceCallTask(WechatQrLoginPanel owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      switch (this.mode) {
         case 0:
            this.owner.cancel();
            return VoidValue.INSTANCE;
         case 1:
            return this.owner.client.session.getToken();
         default:
            this.owner.cancel();
            return VoidValue.INSTANCE;
      }
   }
}
