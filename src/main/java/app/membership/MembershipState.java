/*
 * Holds mutable state for the membership page, shared by the presenter, its view and its tasks.
 * The boolean flags mark loading, agreement and operations in progress. plans holds plan JSON
 * objects, and the selection is kept as a plan id and a method string rather than as objects.
 */
package app.membership;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class MembershipState {
    public boolean agreed;
    public boolean cancelling;
    public boolean loading;
    public boolean paying;
    public boolean pendingPayment;
    public boolean redeeming;
    public List plans;
    public Object paymentMethods;
    public JSONObject subscription;
    public Integer selectedPlanId = null;
    public String selectedMethod = null;

    /**
     * Searches plans in order for the first one whose id equals selectedPlanId. It returns null
     * when nothing is selected or nothing matches. For example, selectedPlanId 7 with plans of ids
     * 3 and 7 returns the second plan.
     */
    public final JSONObject selectedPlan() {
        Object next;
        Iterator it = this.plans.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            JSONObject plan = (JSONObject) next;
            // optInt gives 0 when id is missing, so such a plan matches only a selected id of 0.
            int planId = plan.optInt("id");
            Integer num = this.selectedPlanId;
            if (num != null && planId == num.intValue()) {
                break;
            }
        }
        return (JSONObject) next;
    }
}
