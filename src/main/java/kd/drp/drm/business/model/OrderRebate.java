/*
 * Holds one order's used rebate, its source bill and the keys that choose the account.
 */
package kd.drp.drm.business.model;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class OrderRebate {
    private BigDecimal usedRebate;
    private String sourceBillId, sourceBillNo;
    private long ownerId, customerId, accountTypeId, currencyId;
}
