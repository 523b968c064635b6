/*
 * Starts an Alipay payment for an order string from the main activity and returns the SDK's result
 * map. pay rejects a finishing or destroyed activity and a blank order, forces the online
 * environment, and wraps any SDK exception in an IllegalStateException that keeps the cause.
 */
package app.picker2;

import app.text.StringSplitter;
import app.util.Intrinsics;

import cn.elrotro.tie.MainActivity;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

public final class AlipayLauncher {
   public final MainActivity activity;

   public AlipayLauncher(MainActivity activity) {
      super();
      this.activity = activity;
   }

   public final Map pay(String orderInfo) {
      Map result;
      MainActivity activity = this.activity;
      if (activity.isFinishing() || activity.isDestroyed()) {
         throw new IllegalStateException("当前页面不可用，请重新打开会员页");
      }

      if (StringSplitter.isBlank(orderInfo)) {
         throw new IllegalArgumentException("支付宝订单参数为空");
      }

      try {
         EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
         result = (new PayTask(activity)).payV2(orderInfo, true);
         Intrinsics.checkNotNullExpressionValue("payV2(...)", result);
      } catch (Exception e) {
         throw new IllegalStateException("无法启动支付宝支付", e);
      }

      return result;
   }
}
