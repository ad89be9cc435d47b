/*
 * Registers schedule_job rows with a Quartz scheduler and controls them by jobId. Each job and its
 * cron trigger share the name "TASK_" plus the jobId in the default group. The entity is stored in
 * the job data for ScheduleJob to read when the job fires. Checked Quartz exceptions become
 * IllegalStateException, so the transactional callers in ScheduleJobServiceImpl roll back.
 */
package com.meltadex.admin.module.job.utils;

import com.meltadex.admin.module.job.entity.ScheduleJobEntity;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 定时任务工具类：把 schedule_job 的行登记到 Quartz
 */
public class ScheduleUtils {

    /**
     * Example: jobId 12 gives job and trigger name "TASK_12".
     */
    private static final String JOB_NAME = "TASK_";

    /**
     * 暂停状态
     */
    public static final int PAUSE = 1;

    /**
     * 正常状态
     */
    public static final int NORMAL = 0;

    public static TriggerKey getTriggerKey(Long jobId) {
        return TriggerKey.triggerKey(JOB_NAME + jobId);
    }

    public static JobKey getJobKey(Long jobId) {
        return JobKey.jobKey(JOB_NAME + jobId);
    }

    /**
     * 创建定时任务；beanType 标有 @DisallowConcurrentExecution 时任务不并发执行
     */
    public static void createScheduleJob(Scheduler scheduler, ScheduleJobEntity scheduleJob, Class<?> beanType) {
        try {
            // findAnnotation also searches superclasses and interfaces, so an annotation inherited
            // by the bean's type still selects NonConcurrent.
            Class<? extends Job> jobClass = beanType != null
                    && AnnotationUtils.findAnnotation(beanType, DisallowConcurrentExecution.class) != null
                    ? ScheduleJob.NonConcurrent.class : ScheduleJob.class;
            JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(getJobKey(scheduleJob.getJobId())).build();
            // An unparsable cron expression throws here. DoNothing makes Quartz skip fire times
            // missed while paused or short of threads and wait for the next scheduled time.
            CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(scheduleJob.getCronExpression())
                    .withMisfireHandlingInstructionDoNothing();
            CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(getTriggerKey(scheduleJob.getJobId()))
                    .withSchedule(scheduleBuilder).build();
            // The entity must be in the data map before scheduleJob hands the detail to the store.
            jobDetail.getJobDataMap().put(ScheduleJobEntity.JOB_PARAM_KEY, scheduleJob);
            // Scheduling a key that already exists fails, which is why updates delete the job
            // first.
            scheduler.scheduleJob(jobDetail, trigger);
            // A null status counts as active; only PAUSE pauses the newly registered job.
            if (scheduleJob.getStatus() != null && scheduleJob.getStatus() == PAUSE) {
                pauseJob(scheduler, scheduleJob.getJobId());
            }
        } catch (SchedulerException e) {
            throw new IllegalStateException("创建定时任务失败", e);
        }
    }

    /**
     * 更新定时任务：先删除再创建
     */
    public static void updateScheduleJob(Scheduler scheduler, ScheduleJobEntity scheduleJob, Class<?> beanType) {
        // Deleting the job also removes its trigger, so the cron expression can change; between
        // the two calls the job is absent.
        deleteScheduleJob(scheduler, scheduleJob.getJobId());
        createScheduleJob(scheduler, scheduleJob, beanType);
    }

    /**
     * 立即执行一次
     */
    public static void run(Scheduler scheduler, ScheduleJobEntity scheduleJob) {
        try {
            JobDataMap dataMap = new JobDataMap();
            dataMap.put(ScheduleJobEntity.JOB_PARAM_KEY, scheduleJob);
            // Fires once now, apart from the cron schedule; the job must already be registered, or
            // Quartz throws and this becomes IllegalStateException.
            scheduler.triggerJob(getJobKey(scheduleJob.getJobId()), dataMap);
        } catch (SchedulerException e) {
            throw new IllegalStateException("立即执行定时任务失败", e);
        }
    }

    public static void pauseJob(Scheduler scheduler, Long jobId) {
        try {
            // Pauses every trigger of the job, so cron firings stop until resumeJob.
            scheduler.pauseJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new IllegalStateException("暂停定时任务失败", e);
        }
    }

    public static void resumeJob(Scheduler scheduler, Long jobId) {
        try {
            // Under the DoNothing misfire rule, firings missed while paused are not caught up.
            scheduler.resumeJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new IllegalStateException("恢复定时任务失败", e);
        }
    }

    public static void deleteScheduleJob(Scheduler scheduler, Long jobId) {
        try {
            // Returns quietly when no job has that key.
            scheduler.deleteJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new IllegalStateException("删除定时任务失败", e);
        }
    }
}
