/*
 * Copies an object's non-static fields into a HashMap keyed by field name, making private fields
 * accessible first; a null object fails on getClass.
 */
package com.meltadex.admin.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射工具类
 */
public class ReflectUtil {

    /**
     * 对象转 Map（字段名 -> 值，不含静态字段）
     * @param obj 对象
     * @return 可修改的 Map
     * @throws IllegalAccessException 字段不可访问
     */
    public static Map<String, Object> objectToMap(Object obj) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        // getDeclaredFields covers only the runtime class's own fields, so inherited ones are left
        // out; a PublicReceiptVo, for example, yields only currUserId and nickName.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                map.put(field.getName(), field.get(obj));
            }
        }
        return map;
    }
}
