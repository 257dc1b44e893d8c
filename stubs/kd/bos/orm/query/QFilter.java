// Platform stand-in: a query filter.
package kd.bos.orm.query;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

public class QFilter {
    public Predicate<Map<String,Object>> matches = row -> true;

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        Collection<?> values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        matches = matches.and(row -> row.get(property) != null && values.stream().anyMatch(v -> {
            int r = ((Comparable) TypeUtils.castToJavaBean(row.get(property), v.getClass())).compareTo(v);
            // Any operator besides <= and >= is tested as equality here, unlike the platform
            // QFilter, which also supports operators such as >, < and !=.
            return "<=".equals(cp) ? r <= 0 : ">=".equals(cp) ? r >= 0 : r == 0;
        }));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{ this };
    }
}
