/*
 * Declares rebate balance lookups by owner, customer, account type and currency, a rule lookup,
 * and handlers that post or undo account entries as orders and return orders are submitted and
 * audited.
 */
package kd.drp.drm.mservice.api;

import java.math.BigDecimal;
import java.util.Map;

public interface RebateService {
    BigDecimal getAccountBalance4Order(long ownerId, long customerId, long accountTypeId, long currencyId);
    Map<String,BigDecimal> getAllAccountBalance4Order(long ownerId, long customerId, long currencyId);
    BigDecimal getAccountBalance4Customer(long ownerId, long customerId);
    Map<String,BigDecimal> getAccountBalance4MyAccount(long ownerId, long customerId);
    /**
     * In the test, id arguments are JSON arrays such as ['O1'], and submit takes a JSON array of
     * order objects.
     */
    void handleAccount4OrderUnSubmit(String orderIds);
    void handleAccount4OrderUnAudit(String orderIds);
    void handleAccount4OrderSubmit(String jsonStr);
    void handleAccount4OrderAudit(String orderIds);
    String getRuleJsonInfo(long ownerId, long customerId, long accountTypeId, long currencyId);
    void handleAccount4ReturnOrderAudit(String returnOrderIds);
    void handleAccount4ReturnOrderUnAudit(String returnOrderIds);
}
