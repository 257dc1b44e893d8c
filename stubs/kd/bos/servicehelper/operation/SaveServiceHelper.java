// Platform stand-in: the save service.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] rows) {
        // Adds each row object not already in an in-memory table, unlike the platform, which saves
        // to the database.
        for( DynamicObject row : rows )
            if( QueryServiceHelper.table(row.entityName).stream().noneMatch(r -> r == row) )
                QueryServiceHelper.table(row.entityName).add(row);
    }
}
