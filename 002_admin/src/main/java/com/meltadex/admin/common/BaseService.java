package com.meltadex.admin.common;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description service基类
 */
public class BaseService<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> {
    /**
     * 定义log,子类可直接使用
     */
    protected Logger logger=  LoggerFactory.getLogger(getClass());

}
