/*
 * Reads and writes schedule_job_log rows through MyBatis-Plus mapper calls. List and count queries
 * take the same column-to-value map, so a page and its total are filtered by the same equality
 * conditions.
 */
package com.meltadex.admin.module.job.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.meltadex.admin.module.job.entity.ScheduleJobLogEntity;
import com.meltadex.admin.module.job.mapper.ScheduleJobLogMapper;
import com.meltadex.admin.module.job.service.ScheduleJobLogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 定时任务日志
 */
@Service("scheduleJobLogService")
public class ScheduleJobLogServiceImpl implements ScheduleJobLogService {

    /**
     * Supplies every query and insert here; the class adds no logic of its own on top.
     */
    @Autowired
    private ScheduleJobLogMapper scheduleJobLogMapper;

    @Override
    public ScheduleJobLogEntity queryObject(Long logId) {
        // Returns null when no row has that logId.
        return scheduleJobLogMapper.selectById(logId);
    }

    /**
     * map 的 key 为列名
     */
    @Override
    public List<ScheduleJobLogEntity> queryList(Map<String, Object> map) {
        // Each entry becomes an equality condition on its column; an empty map applies no filter.
        return scheduleJobLogMapper.selectByMap(map);
    }

    @Override
    public int queryTotal(Map<String, Object> map) {
        // allEq turns each entry into column = value, so an empty map counts every row.
        return scheduleJobLogMapper.selectCount(new QueryWrapper<ScheduleJobLogEntity>().allEq(map));
    }

    @Override
    public void save(ScheduleJobLogEntity log) {
        // logId is left null and the AUTO id type lets the database assign it; MyBatis-Plus then
        // writes the generated id back onto the entity.
        scheduleJobLogMapper.insert(log);
    }
}
