package kd.drp.mdr.common.util;

import java.util.Date;

public class DateUtil {
    public static Date getNowDate() {
        return java.sql.Date.valueOf(java.time.LocalDate.now());
    }
}
