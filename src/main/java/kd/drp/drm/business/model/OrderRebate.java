package kd.drp.drm.business.model;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class OrderRebate {
    private BigDecimal usedRebate;
    private String sourceBillId;
    private String sourceBillNo;
    private long ownerId;
    private long customerId;
    private long accountTypeId;
    private long currencyId;
}
