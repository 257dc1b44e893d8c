// Platform stand-in: a row of an entity.
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSONObject;

public class DynamicObject extends JSONObject {
    public final String entityName;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public void set(String name, Object value) {
        put(name, value);
    }
}
