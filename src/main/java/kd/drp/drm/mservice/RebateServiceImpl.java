/*
 * Serves rebate account balances and order-driven rebate bookings by handing queries and updates
 * to RebateACTHandle. The per-order balance queries return zero or an empty map when a required id
 * is 0 and otherwise read amounts through the handle. Order calls take JSON strings: submit turns
 * order rows into OrderRebate objects to occupy rebate, while audit, unsubmit, unaudit and the
 * return-order calls pass lists of source bill ids to the handle. parseIds turns a JSON id array
 * into strings and raises KDBizException on empty or unparseable input. The rule lookup returns
 * the enabled ratio as a JSON string.
 */
package kd.drp.drm.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.drm.business.handle.RebateACTHandle;
import kd.drp.drm.business.model.OrderRebate;
import kd.drp.drm.mservice.api.RebateService;
import kd.drp.mdr.common.util.DateUtil;

import org.apache.commons.lang3.StringUtils;

public class RebateServiceImpl implements RebateService {


    @Override
    public BigDecimal getAccountBalance4Order(long ownerId, long customerId, long accountTypeId, long currencyId) {
        BigDecimal balance = BigDecimal.ZERO;
        // A 0 for any of the four ids returns zero without running a query.
        if( ownerId == 0 || customerId == 0 || currencyId == 0 || accountTypeId ==0)
            return balance;

        Date date = DateUtil.getNowDate();

        // Only records whose fromdate to todate window contains the current date and that match
        // all four ids are selected.
        QFilter fs = new QFilter("fromdate", "<=", date);
        fs.and("todate", ">=", date);
        fs.and("owner", "=", ownerId);
        fs.and("accounttype", "=", accountTypeId);
        fs.and("customer", "=", customerId);
        fs.and("currency", "=", currencyId);

        Map<String,Map<String,BigDecimal>> amounts = RebateACTHandle.getAccountBalance(fs, new String[]{"accounttype"}, new String[]{"unusedamount"});
        // The result is looked up by the account type id in string form, so id 1001 is read under
        // "1001"; a missing group gives zero.
        Map<String, BigDecimal> amountsMap = amounts.get(String.valueOf(accountTypeId));
        if (amountsMap == null) {
            return balance;
        }
        balance = amountsMap.get("unusedamount");

        return balance;
    }

    @Override
    public Map<String,BigDecimal> getAllAccountBalance4Order(long ownerId, long customerId, long currencyId){
        // Unlike getAccountBalance4Order, the account type is not required here, and a zero id
        // yields an empty map instead of zero.
        if( ownerId == 0 || customerId == 0 || currencyId == 0 )
            return new HashMap<>();
        return RebateACTHandle.getAllAccountBalance4Order(ownerId,customerId,currencyId);
    }
    @Override
    public BigDecimal getAccountBalance4Customer(long ownerId, long customerId){
        // There is no zero-id guard here; the ids go to the handle as given and only the
        // unusedamount entry is read from its map.
        Map<String,BigDecimal> amounts = RebateACTHandle.getAccountAmounts(ownerId,customerId,new String[]{ "unusedamount" });
        return amounts.get("unusedamount");
    }
    @Override
    public Map<String,BigDecimal> getAccountBalance4MyAccount(long ownerId, long customerId){
        return RebateACTHandle.getAccountAmounts(ownerId,customerId,new String[]{ "unusedamount", "balance", "orderusedamount" });
    }

    @Override
    public void handleAccount4OrderUnSubmit(String orderIds) {
        // parseIds throws on empty or malformed input before the handle is called.
        List<String> sourceBillIds = parseIds(orderIds);
        new RebateACTHandle().delOccupyDetailBySourceBillIds(sourceBillIds);


    }

    @Override
    public void handleAccount4OrderUnAudit(String orderIds) {
        List<String> sourceBillIds = parseIds(orderIds);
        new RebateACTHandle().delPayDetailBySourceBillIds(sourceBillIds);
    }

    @Override
    public void handleAccount4OrderSubmit(String jsonStr) {
        List<OrderRebate> orderRebates = parseToOrderRebate(jsonStr);
        new RebateACTHandle().occupyDetail(orderRebates);
    }

    /**
     * Expects a JSON array of order objects. Rows whose usedrebate is missing, zero or negative
     * are skipped, so an order using no rebate produces no OrderRebate. Missing owner, customer,
     * account type or currency values become 0 through getLongValue.
     */
    private List<OrderRebate>  parseToOrderRebate(String jsonStr){
        JSONArray infos = JSON.parseArray(jsonStr);

        JSONObject info = null;
        List<OrderRebate> rebates = new ArrayList<>();
        OrderRebate rebate = null;
        BigDecimal usedRebate = null;
        for(int i = 0, len = infos.size(); i < len; ++i){
            info = infos.getJSONObject(i);
            rebate = new OrderRebate();
            usedRebate = info.getBigDecimal("usedrebate");
            if( usedRebate == null || usedRebate.compareTo(BigDecimal.ZERO) <= 0)
                continue;

            rebate.setUsedRebate(usedRebate);
            rebate.setSourceBillId(info.getString("id"));
            rebate.setSourceBillNo(info.getString("billno"));

            rebate.setOwnerId(info.getLongValue("owner"));
            rebate.setCustomerId(info.getLongValue("customer"));
            rebate.setAccountTypeId(info.getLongValue("rebateaccounttype"));
            rebate.setCurrencyId(info.getLongValue("currency"));

            rebates.add( rebate );
        }
        return rebates;
    }

    @Override
    public void handleAccount4OrderAudit(String orderIds) {
        List<String> idList = parseIds(orderIds);
        new RebateACTHandle().occupy2PayDetail(idList);
    }

    /**
     * Expects a JSON array such as ["101","102"]. A null or empty string raises KDBizException,
     * and so does any parse failure; both messages include the original string.
     */
    private List<String> parseIds(String idsStr){
        if( StringUtils.isEmpty(idsStr) ){
            throw new KDBizException( String.format("RebateService.parseIds：idStr不能为空【%s】",idsStr) );
        }
        try {
            return JSON.parseArray(idsStr, String.class);
        }catch (Exception e){
            throw new KDBizException( String.format("RebateService.parseIds：idStr串解析失败【%s】",idsStr) );
        }

    }


    @Override
    public String getRuleJsonInfo(long ownerId, long customerId, long accountTypeId, long currencyId){
        // Unlike the balance query, there is no zero-id guard and no date window, and only rules
        // with enable set to "1" match.
        QFilter fs = new QFilter("accounttype", "=", accountTypeId);
        fs.and("owner", "=", ownerId);
        fs.and("customer", "=", customerId);
        fs.and("currency", "=", currencyId);
        fs.and("enable", "=", "1");
        DynamicObject info = QueryServiceHelper.queryOne("drm_rebateused_rule", "byratio", fs.toArray());
        JSONObject json = new JSONObject();
        // With no matching rule the result is "{}"; otherwise a ratio of 0.50 becomes
        // {"byratio":"0.50"}, since toPlainString avoids exponent notation.
        if( info != null ){
            json.put("byratio", info.getBigDecimal("byratio").toPlainString());
        }
        return json.toJSONString();
    }

    @Override
    public void handleAccount4ReturnOrderAudit(String returnOrderIds) {
        // Return orders reuse parseIds, so the same empty and malformed input checks apply before
        // the handle runs.
        List<String> sourceBillIds = parseIds(returnOrderIds);
        new RebateACTHandle().returnOrderAudit2RebateACT(sourceBillIds);
    }

    @Override
    public void handleAccount4ReturnOrderUnAudit(String returnOrderIds) {
        List<String> sourceBillIds = parseIds(returnOrderIds);
        new RebateACTHandle().returnOrderUnAudit2RebateACT(sourceBillIds);
    }
}
