package com.meltadex.admin.module.job.mapper;

import com.meltadex.admin.module.job.entity.ScheduleJobLogEntity;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

/**
 * 定时任务日志
 *
 */
@Mapper
@Component
public interface ScheduleJobLogMapper extends ScheduleBaseMapper<ScheduleJobLogEntity> {

}
