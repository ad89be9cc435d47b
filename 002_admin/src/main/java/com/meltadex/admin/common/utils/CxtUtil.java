package com.meltadex.admin.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring 上下文工具类：供非 Spring 创建的对象（如 netty 监听类）获取 bean
 */
@Component
public class CxtUtil implements ApplicationContextAware {

    /**
     * Set once when Spring creates this component; before that the field is null and getBean
     * throws NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        CxtUtil.context = applicationContext;
    }

    /**
     * 按名称和类型获取 bean
     * @param name bean 名称
     * @param type bean 类型
     * @return bean
     */
    public static <T> T getBean(String name, Class<T> type) {
        // Throws if no bean has this name or the bean is not of the given type.
        return context.getBean(name, type);
    }
}
