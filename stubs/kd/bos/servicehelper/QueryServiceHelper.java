// Platform stand-in: the query service and its tables.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private static final Map<String,List<DynamicObject>> TABLES = new HashMap<>();

    public static List<DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, k -> new ArrayList<>());
    }

    /**
     * Here the fields argument is ignored and the stored row objects themselves are returned, so
     * callers see every column and their edits change the table at once. The platform service
     * returns new objects holding only the selected fields.
     */
    public static List<DynamicObject> query(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>(table(entityName));
        for( QFilter filter : filters )
            rows.removeIf(filter.matches.negate());
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        return query(entityName, fields, filters).stream().findFirst().orElse(null);
    }
}
