/*
 * Keeps schedule_job and a single Quartz scheduler in step. At startup init builds the scheduler,
 * registers every stored row and only then starts it, because the in-memory store forgets all jobs
 * on restart. Each change method updates both Quartz, through ScheduleUtils keyed by jobId, and
 * the table. The Spring bean type of each job's beanName decides whether ScheduleUtils registers
 * the job as non-concurrent.
 */
package com.meltadex.admin.module.job.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.meltadex.admin.module.job.entity.ScheduleJobEntity;
import com.meltadex.admin.module.job.mapper.ScheduleJobMapper;
import com.meltadex.admin.module.job.service.ScheduleJobService;
import com.meltadex.admin.module.job.utils.ScheduleUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 定时任务：启动时把 schedule_job 中的任务登记到 Quartz（内存 JobStore）
 */
@Service("scheduleJobService")
public class ScheduleJobServiceImpl implements ScheduleJobService {

    @Autowired
    private ScheduleJobMapper scheduleJobMapper;

    /**
     * Used only to look up a bean's type by name, without creating the bean.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Created in init and shared by every method; the other methods depend on init having run.
     */
    private Scheduler scheduler;

    /**
     * 项目启动时，初始化定时器
     */
    @PostConstruct
    public void init() throws SchedulerException {
        // With no job store configured, Quartz keeps jobs in memory; threadCount 5 caps how many
        // jobs run at the same moment.
        Properties prop = new Properties();
        prop.put("org.quartz.scheduler.instanceName", "MeltadexScheduler");
        prop.put("org.quartz.threadPool.threadCount", "5");
        scheduler = new StdSchedulerFactory(prop).getScheduler();
        // A null wrapper loads all rows, paused ones included; createScheduleJob re-pauses the
        // rows whose status is PAUSE.
        List<ScheduleJobEntity> scheduleJobList = scheduleJobMapper.selectList(null);
        for (ScheduleJobEntity scheduleJob : scheduleJobList) {
            ScheduleUtils.createScheduleJob(scheduler, scheduleJob, beanType(scheduleJob));
        }
        // Started after all jobs are registered, so nothing fires while loading is still under
        // way.
        scheduler.start();
    }

    @PreDestroy
    public void destroy() throws SchedulerException {
        // shutdown() does not wait for running jobs to finish.
        scheduler.shutdown();
    }

    private Class<?> beanType(ScheduleJobEntity scheduleJob) {
        // Returns null when no bean has that name, and ScheduleUtils then falls back to the
        // concurrent job class.
        return applicationContext.getType(scheduleJob.getBeanName());
    }

    @Override
    public ScheduleJobEntity queryObject(Long jobId) {
        return scheduleJobMapper.selectById(jobId);
    }

    /**
     * map 的 key 为列名
     */
    @Override
    public List<ScheduleJobEntity> queryList(Map<String, Object> map) {
        return scheduleJobMapper.selectByMap(map);
    }

    @Override
    public int queryTotal(Map<String, Object> map) {
        return scheduleJobMapper.selectCount(new QueryWrapper<ScheduleJobEntity>().allEq(map));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(ScheduleJobEntity scheduleJob) {
        // Status is forced to NORMAL whatever the caller sent, so a new job always starts active.
        scheduleJob.setStatus(ScheduleUtils.NORMAL);
        // The insert must come first, because it fills the AUTO jobId that forms the Quartz key;
        // registered before it, the key would be "TASK_null".
        scheduleJobMapper.insert(scheduleJob);
        // A Quartz failure surfaces as IllegalStateException, which rolls back the insert above.
        ScheduleUtils.createScheduleJob(scheduler, scheduleJob, beanType(scheduleJob));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(ScheduleJobEntity scheduleJob) {
        // The job is registered with whatever status the entity carries, so a PAUSE status leaves
        // it paused and a null status leaves it active.
        ScheduleUtils.updateScheduleJob(scheduler, scheduleJob, beanType(scheduleJob));
        scheduleJobMapper.updateById(scheduleJob);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBatch(Long[] jobIds) {
        for (Long jobId : jobIds) {
            // Deleting a key Quartz does not hold is not an error, so ids without a registered job
            // still reach the table delete.
            ScheduleUtils.deleteScheduleJob(scheduler, jobId);
        }
        scheduleJobMapper.deleteBatchIds(Arrays.asList(jobIds));
    }

    @Override
    public int updateBatch(Long[] jobIds, int status) {
        Map<String, Object> map = new HashMap<>();
        // The keys "list" and "status" must match the names used by the mapper's updateBatch
        // statement.
        map.put("list", jobIds);
        map.put("status", status);
        return scheduleJobMapper.updateBatch(map);
    }

    @Override
    public void run(Long[] jobIds) {
        for (Long jobId : jobIds) {
            // Each job is reloaded from the table, and its data map overrides the one stored in
            // Quartz, so the run uses the current bean, method and params.
            ScheduleUtils.run(scheduler, queryObject(jobId));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pause(Long[] jobIds) {
        for (Long jobId : jobIds) {
            ScheduleUtils.pauseJob(scheduler, jobId);
        }
        // The status is stored as well, so init re-pauses these jobs after a restart; this call
        // joins the enclosing transaction.
        updateBatch(jobIds, ScheduleUtils.PAUSE);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void resume(Long[] jobIds) {
        for (Long jobId : jobIds) {
            ScheduleUtils.resumeJob(scheduler, jobId);
        }
        // Storing NORMAL keeps the jobs active after a restart.
        updateBatch(jobIds, ScheduleUtils.NORMAL);
    }
}
