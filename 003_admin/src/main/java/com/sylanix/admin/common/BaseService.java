/*
 * Generic base for MyBatis-Plus services that only adds a shared logger.
 */
package com.sylanix.admin.common;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * common层service基类，常用方法放在里面
 */
@SuppressWarnings("all")
public class BaseService <M extends BaseMapper<T>, T>  extends ServiceImpl<M, T>{

	/**
	 * getClass names the logger after the concrete subclass.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());


}
