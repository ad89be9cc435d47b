/*
 * Declares the scheduled-job operations: lookup by id, a filtered list with a matching count for
 * paging, save and update, and batch delete, status change, immediate run, pause and resume, each
 * keyed by an array of job ids.
 */
package com.meltadex.admin.module.job.service;

import com.meltadex.admin.module.job.entity.ScheduleJobEntity;

import java.util.List;
import java.util.Map;

/**
 * 定时任务
 *
 */
public interface ScheduleJobService {

    /**
     * Fetches one job by its id.
     */
    ScheduleJobEntity queryObject(Long jobId);
	
	/**
	 * 查询定时任务列表
	 */
	List<ScheduleJobEntity> queryList(Map<String, Object> map);

	/**
	 * 查询定时任务数量
	 */
	int queryTotal(Map<String, Object> map);
	
	/**
	 * 保存定时任务
	 */
	void save(ScheduleJobEntity scheduleJob);
	
	/**
	 * 修改定时任务
	 */
	void update(ScheduleJobEntity scheduleJob);
	
	/**
	 * 删除定时任务
	 */
	void deleteBatch(Long[] jobIds);
	
	/**
	 * 批量更新定时任务状态
	 */
	int updateBatch(Long[] jobIds, int status);
	
	/**
	 * 立即执行
	 */
	void run(Long[] jobIds);
	
	/**
	 * 暂停运行
	 */
	void pause(Long[] jobIds);
	
	/**
	 * 恢复运行
	 */
	void resume(Long[] jobIds);
	
}
