// A rebate of 100; an order uses 30.
import kd.bos.dataentity.entity.DynamicObject;

var row = new DynamicObject("drm_rebateaccount");
row.putAll(com.alibaba.fastjson.JSON.parseObject("{owner:1,customer:2,accounttype:3,currency:4,"
        + "fromdate:'2000-01-01',todate:'2999-12-31',balance:100,orderusedamount:0,unusedamount:100}"));
kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{ row });
var service = new kd.drp.drm.mservice.RebateServiceImpl();
service.handleAccount4OrderSubmit("[{owner:1,customer:2,rebateaccounttype:3,currency:4,usedrebate:30}]");
System.out.println(service.getAccountBalance4MyAccount(1, 2));
/exit
