// Platform stand-in: the delete service.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) {
        // Rows equal by content to a matched row are removed too, unlike the platform, which
        // deletes only the matched rows.
        QueryServiceHelper.table(entityName).removeAll(QueryServiceHelper.query(entityName, "*", filters));
    }
}
