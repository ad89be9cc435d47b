/*
 * Holds the ApplicationContext in a static field once Spring creates this component. Code outside
 * Spring can then look up beans by name and type.
 */
package com.sylanix.admin.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring上下文工具，供非Spring管理的代码按名称取bean
 */
@Component
public class CxtUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Set only when Spring initialises this bean; until then context is null and getBean
        // throws NullPointerException.
        CxtUtil.context = applicationContext;
    }

    public static <T> T getBean(String name, Class<T> type) {
        return context.getBean(name, type);
    }
}
