package com.meltadex.admin.module.job.service;

import com.meltadex.admin.module.job.entity.ScheduleJobLogEntity;

import java.util.List;
import java.util.Map;

/**
 * 定时任务日志
 *
 */
public interface ScheduleJobLogService {

    /**
     * Looks up a single log entry by its log id.
     */
    ScheduleJobLogEntity queryObject(Long logId);
	
	/**
	 * 查询定时任务日志列表
	 */
	List<ScheduleJobLogEntity> queryList(Map<String, Object> map);

	/**
	 * 查询定时任务日志数量
	 */
	int queryTotal(Map<String, Object> map);
	
	/**
	 * 保存定时任务日志
	 */
	void save(ScheduleJobLogEntity log);
	
}
