package com.meltadex.admin.common.utils;

import org.springframework.beans.BeanUtils;

/**
 * 对象属性复制（按属性名）
 */
public class convertBean {

    /**
     * 复制同名属性到目标类型的新对象
     * @param source 源对象
     * @param target 目标类型（需无参构造）
     * @return 目标对象
     */
    public static <T> T convertBean(Object source, Class<T> target) {
        // Fails with BeanInstantiationException for an interface, an abstract class or a type
        // without a no-arg constructor.
        T result = BeanUtils.instantiateClass(target);
        // Copies only properties whose names match and whose types are assignable; nested objects
        // are shared, not copied.
        BeanUtils.copyProperties(source, result);
        return result;
    }
}
