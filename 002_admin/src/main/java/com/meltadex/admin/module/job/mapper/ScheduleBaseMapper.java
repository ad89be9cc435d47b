package com.meltadex.admin.module.job.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 定时任务模块的基础 Mapper
 */
public interface ScheduleBaseMapper<T> extends BaseMapper<T> {

}
