/*
 * Returns today's date with no time of day, for inclusive day-level range filters.
 */
package kd.drp.mdr.common.util;

public class DateUtil {
    public static java.util.Date getNowDate() {
        return java.sql.Date.valueOf(java.time.LocalDate.now());
    }
}
