/*
 * Supplies one membership fetch per kind for MembershipPresenter.load, run on the presenter's
 * executor. Kind 0 returns the plan list, kind 1 the payment capabilities object, and any other
 * kind the subscription object or null. Each kind calls requireActive first, so a closed or
 * switched presenter fails the future before any request is made. Each request passes the
 * presenter's captured account id. Failures, checked ones included, escape through rethrow and
 * complete the future exceptionally.
 */
package app.membership;

import app.collect.CollectionUtils;
import app.api.ApiClient2;
import app.api.HttpException;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.json.JSONArray;

public final class PlanFetcher implements Supplier {
    public final int kind;
    public final MembershipPresenter presenter;

    public PlanFetcher(MembershipPresenter membershipPresenter, int kind) {
        this.kind = kind;
        this.presenter = membershipPresenter;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        try {
            switch (this.kind) {
                case 0: {
                    MembershipPresenter membershipPresenter = this.presenter;
                    membershipPresenter.requireActive();
                    Object response = ApiClient2.request(6, membershipPresenter.apiClient, "plans?platform=".concat(ApiClient2.encode("android")), membershipPresenter.accountId);
                    // A response that is not a JSONArray is treated as invalid and reported as an
                    // HttpException with status 200.
                    JSONArray plans = response instanceof JSONArray ? (JSONArray) response : null;
                    if (plans == null) {
                        throw new HttpException("会员服务响应无效", 200, null);
                    }
                    U2.a_2 range = g2.d_2.c0(0, plans.length());
                    // Each element is added by index as a JSONObject. getJSONObject throws if an
                    // element is not an object, which fails this future.
                    ArrayList list = new ArrayList(CollectionUtils.collectionSizeOrDefault(range));
                    U2.b_2 it = (U2.b_2) range.iterator();
                    while (it.c) {
                        list.add(plans.getJSONObject(it.nextInt()));
                    }
                    return list;
                }
                case 1: {
                    MembershipPresenter membershipPresenter = this.presenter;
                    membershipPresenter.requireActive();
                    Object response = ApiClient2.request(6, membershipPresenter.apiClient, "paymentCapabilities?platform=".concat(ApiClient2.encode("android")), membershipPresenter.accountId);
                    return ApiClient2.toJsonObject(response);
                }
                default: {
                    MembershipPresenter membershipPresenter = this.presenter;
                    membershipPresenter.requireActive();
                    String accountId = membershipPresenter.accountId;
                    // With a null or empty account id no request is made and null is returned, as
                    // it also is when the response is null.
                    if (accountId != null && accountId.length() != 0) {
                        Object subscription = ApiClient2.request(6, membershipPresenter.apiClient, "subscription", accountId);
                        if (subscription != null) {
                            return ApiClient2.toJsonObject(subscription);
                        }
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged, without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
