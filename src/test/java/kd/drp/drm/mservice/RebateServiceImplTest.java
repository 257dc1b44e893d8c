/*
 * Runs the rebate service end to end against the in-memory stub tables. It seeds two accounts, a
 * rule and a return order, and checks the balances. It then submits, audits and reverses orders
 * and return orders, checking totals after each step. Finally it checks that empty ids and an
 * order lacking account keys throw.
 */
package kd.drp.drm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.Test;

public class RebateServiceImplTest {
    /**
     * Makes every seeded row belong to owner 1, customer 2 and currency 4; each caller appends its
     * own fields and the closing brace.
     */
    private static final String COMMON_FIELDS = "{owner:1,customer:2,currency:4,fromdate:'2000-01-01',orderusedamount:0,";

    private static void save(String entity, String fields) {
        DynamicObject row = new DynamicObject(entity);
        row.putAll(JSON.parseObject(COMMON_FIELDS + fields));
        SaveServiceHelper.save(new DynamicObject[]{ row });
    }

    @Test
    public void jobs() {
        RebateServiceImpl service = new RebateServiceImpl();
        save("drm_rebateaccount", "accounttype:3,todate:'2999-12-31',balance:100,unusedamount:100}");
        // This account's range has already ended, so it counts in the customer total of 150 but
        // not in today's per-type map {3=100}.
        save("drm_rebateaccount", "accounttype:5,todate:'2000-12-31',balance:50,unusedamount:50}");
        save("drm_rebateused_rule", "accounttype:3,enable:'1',byratio:1E+1}");
        save("drm_returnorder", "id:'R1',rebateaccounttype:3,returnrebate:20}");
        assertEquals("0 100 {3=100} 150 {\"byratio\":\"10\"} {}", service.getAccountBalance4Order(0, 2, 3, 4) + " "
                + service.getAccountBalance4Order(1, 2, 3, 4) + " " + service.getAllAccountBalance4Order(1, 2, 4) + " "
                + service.getAccountBalance4Customer(1, 2) + " " + service.getRuleJsonInfo(1, 2, 3, 4) + " " + service.getRuleJsonInfo(1, 2, 5, 4));
        String order = "[" + COMMON_FIELDS + "rebateaccounttype:3,id:'O1',usedrebate:";
        service.handleAccount4OrderSubmit(order + "30},{usedrebate:0},{}]");
        service.handleAccount4OrderAudit("['O1']");
        // Audit turned the 30 occupied into a pay row, so balance and unusedamount both drop from
        // 150 to 120 and nothing stays held.
        assertEquals("{orderusedamount=0, balance=120, unusedamount=120}", service.getAccountBalance4MyAccount(1, 2).toString());
        service.handleAccount4OrderUnAudit("['O1']");
        service.handleAccount4OrderSubmit(order + "40}]");
        service.handleAccount4OrderUnSubmit("['O1']");
        service.handleAccount4ReturnOrderAudit("['R1']");
        // The audited return order adds its returnrebate of 20.
        assertEquals("170", "" + service.getAccountBalance4Customer(1, 2));
        service.handleAccount4ReturnOrderUnAudit("['R1']");
        assertEquals("150", "" + service.getAccountBalance4Customer(1, 2));
        assertThrows(KDBizException.class, () -> service.handleAccount4OrderAudit(""));
        assertThrows(KDBizException.class, () -> service.handleAccount4OrderSubmit("[{usedrebate:1}]"));
    }
}
