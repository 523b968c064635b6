/*
 * A three-argument function reference whose action is chosen by variant and applied to the
 * receiver bound in MethodReference. Variant 0 forwards the strings to
 * TimetableRepository.listOccurrences and returns its result. Any other variant copies title,
 * content and category into a FeedbackController's state and invalidates its view, only while the
 * controller is active, and returns Unit. In both paths all three arguments must be non-null
 * strings.
 */
package app.picker2;

import app.feedback.FeedbackController;
import app.feedback.FeedbackState;
import functions.ComposableFunction3;
import app.sync.TimetableRepository;
import app.util.Intrinsics;
import app.util.MethodReference;

import kotlin.Unit;

public final class ParamForwarder extends MethodReference implements ComposableFunction3 {
   public final int variant;

   public ParamForwarder(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int variant) {
      super(arity, receiver, owner, name, signature, flags, extraFlags);
      this.variant = variant;
   }

   @Override
   public final Object invoke(Object first, Object second, Object third) {
      switch (this.variant) {
         case 0:
            String from = (String)first;
            String to = (String)second;
            String filter = (String)third;
            Intrinsics.checkNotNullParameter("p0", from);
            Intrinsics.checkNotNullParameter("p1", to);
            Intrinsics.checkNotNullParameter("p2", filter);
            return ((TimetableRepository)this.receiver).listOccurrences(from, to, filter);
         default:
            String title = (String)first;
            String content = (String)second;
            String category = (String)third;
            Intrinsics.checkNotNullParameter("p0", title);
            Intrinsics.checkNotNullParameter("p1", content);
            Intrinsics.checkNotNullParameter("p2", category);
            FeedbackController controller = (FeedbackController)this.receiver;
            FeedbackState state = controller.state;
            if (controller.isActive()) {
               // getClass serves only as a null check, throwing NullPointerException before any
               // field is assigned when state is null.
               state.getClass();
               state.title = title;
               state.content = content;
               state.category = category;
               controller.view.invalidate();
            }

            return Unit.INSTANCE;
      }
   }
}
