/*
 * Tracks rebate accounts as a base row plus detail rows in one entity. Each detail row copies the
 * account's key fields and carries its own type, source bill and amounts, so every balance is a
 * sum over all matching rows. Order submit adds occupy rows, audit turns them into pay rows, and
 * the undo steps delete rows by type and source bill id. Return orders add and delete return rows
 * the same way.
 */
package kd.drp.drm.business.handle;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.drm.business.model.OrderRebate;
import kd.drp.mdr.common.util.DateUtil;

public class RebateACTHandle {

    private static final String ACT = "drm_rebateaccount";

    /**
     * Groups matching rows by the concatenated string values of groupFields and sums each of
     * sumFields per group. With no group fields, every row falls under the key "", and no matching
     * rows gives an empty map. A null in a summed field throws, because merge rejects null values.
     */
    public static Map<String,Map<String,BigDecimal>> getAccountBalance(QFilter fs, String[] groupFields, String[] sumFields) {
        Map<String,Map<String,BigDecimal>> result = new HashMap<>();
        for( DynamicObject row : QueryServiceHelper.query(ACT, "*", fs.toArray()) ){
            String key = "";
            for( String field : groupFields )
                key += row.getString(field);
            for( String field : sumFields )
                result.computeIfAbsent(key, k -> new HashMap<>()).merge(field, row.getBigDecimal(field), BigDecimal::add);
        }
        return result;
    }

    /**
     * Gives today's spendable amount per account type, summed over base and detail rows.
     */
    public static Map<String,BigDecimal> getAllAccountBalance4Order(long ownerId, long customerId, long currencyId) {
        Map<String,BigDecimal> balances = new HashMap<>();
        getAccountBalance(validToday(ownerId, customerId, currencyId), new String[]{ "accounttype" }, new String[]{ "unusedamount" })
                .forEach((accountType, sums) -> balances.put(accountType, sums.get("unusedamount")));
        return balances;
    }

    /**
     * Has no date or currency filter, so it spans every account of the owner and customer; each
     * field reads 0 only when no row matches.
     */
    public static Map<String,BigDecimal> getAccountAmounts(long ownerId, long customerId, String[] fields) {
        Map<String,BigDecimal> amounts = getAccountBalance(new QFilter("owner", "=", ownerId).and("customer", "=", customerId),
                new String[0], fields).getOrDefault("", new HashMap<>());
        for( String field : fields )
            amounts.putIfAbsent(field, BigDecimal.ZERO);
        return amounts;
    }

    private static QFilter validToday(long ownerId, long customerId, long currencyId) {
        return new QFilter("fromdate", "<=", DateUtil.getNowDate()).and("todate", ">=", DateUtil.getNowDate())
                .and("owner", "=", ownerId).and("customer", "=", customerId).and("currency", "=", currencyId);
    }

    /**
     * Copies the first account row valid today for these keys, so the detail row falls under the
     * same filters, then overrides its type, source bill and amounts. Unusedamount is balance
     * minus orderUsed: an occupy of 30 gives -30, and a return of 20 gives +20. Throws with the
     * bill number when no account is valid.
     */
    private static void book(long ownerId, long customerId, long accountTypeId, long currencyId, String billNo,
            String type, String billId, BigDecimal balance, BigDecimal orderUsed) {
        DynamicObject account = QueryServiceHelper.queryOne(ACT, "*",
                validToday(ownerId, customerId, currencyId).and("accounttype", "=", accountTypeId).toArray());
        if( account == null )
            throw new KDBizException(String.format("RebateACTHandle.book：无有效返利账户【%s】", billNo));
        DynamicObject row = new DynamicObject(ACT);
        row.putAll(account);
        row.set("type", type);
        row.set("sourcebillid", billId);
        row.set("balance", balance);
        row.set("orderusedamount", orderUsed);
        row.set("unusedamount", balance.subtract(orderUsed));
        SaveServiceHelper.save(new DynamicObject[]{ row });
    }

    private static QFilter[] rowsOf(String type, List<String> billIds) {
        return new QFilter("type", "=", type).and("sourcebillid", "in", billIds).toArray();
    }

    public void occupyDetail(List<OrderRebate> orderRebates) {
        for( OrderRebate r : orderRebates )
            book(r.getOwnerId(), r.getCustomerId(), r.getAccountTypeId(), r.getCurrencyId(), r.getSourceBillNo(),
                    "occupy", r.getSourceBillId(), BigDecimal.ZERO, r.getUsedRebate());
    }

    public void delOccupyDetailBySourceBillIds(List<String> billIds) {
        DeleteServiceHelper.delete(ACT, rowsOf("occupy", billIds));
    }

    /**
     * An occupy row with used 30 becomes a pay row with balance -30 and used 0. Unusedamount stays
     * -30, so the available sum is unchanged while the spent amount moves from orderusedamount to
     * balance.
     */
    public void occupy2PayDetail(List<String> billIds) {
        for( DynamicObject row : QueryServiceHelper.query(ACT, "*", rowsOf("occupy", billIds)) ){
            row.set("type", "pay");
            row.set("balance", row.getBigDecimal("orderusedamount").negate());
            row.set("orderusedamount", BigDecimal.ZERO);
            SaveServiceHelper.save(new DynamicObject[]{ row });
        }
    }

    public void delPayDetailBySourceBillIds(List<String> billIds) {
        DeleteServiceHelper.delete(ACT, rowsOf("pay", billIds));
    }

    /**
     * The return order id serves as both bill number and source bill id, and the unaudit step
     * deletes by that id.
     */
    public void returnOrderAudit2RebateACT(List<String> billIds) {
        for( DynamicObject r : QueryServiceHelper.query("drm_returnorder", "*", new QFilter("id", "in", billIds).toArray()) )
            book(r.getLongValue("owner"), r.getLongValue("customer"), r.getLongValue("rebateaccounttype"), r.getLongValue("currency"),
                    r.getString("id"), "return", r.getString("id"), r.getBigDecimal("returnrebate"), BigDecimal.ZERO);
    }

    public void returnOrderUnAudit2RebateACT(List<String> billIds) {
        DeleteServiceHelper.delete(ACT, rowsOf("return", billIds));
    }
}
