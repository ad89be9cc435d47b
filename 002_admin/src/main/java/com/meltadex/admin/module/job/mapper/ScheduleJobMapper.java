package com.meltadex.admin.module.job.mapper;

import com.meltadex.admin.module.job.entity.ScheduleJobEntity;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

/**
 * 定时任务
 *
 */
@Mapper
@Component
public interface ScheduleJobMapper extends ScheduleBaseMapper<ScheduleJobEntity> {

	/**
	 * 批量更新状态
	 */
	int updateBatch(Map<String, Object> map);

}
