/*
 * Quartz job that calls the Spring bean method named in a ScheduleJobEntity and records each
 * execution in schedule_job_log. Quartz builds the instance itself, so collaborators come from
 * CxtUtil by bean name instead of injection. A String-parameter method is chosen when params is
 * non-blank, and a no-argument method otherwise. The nested NonConcurrent subclass carries
 * Quartz's no-overlap annotation.
 */
package com.meltadex.admin.module.job.utils;

import com.meltadex.admin.common.utils.CxtUtil;
import com.meltadex.admin.module.job.entity.ScheduleJobEntity;
import com.meltadex.admin.module.job.entity.ScheduleJobLogEntity;
import com.meltadex.admin.module.job.service.ScheduleJobLogService;

import java.lang.reflect.Method;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 定时任务：按 bean 名称和方法名调用 Spring bean 的方法，每次执行写一条 schedule_job_log
 */
public class ScheduleJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(ScheduleJob.class);

    @Override
    public void execute(JobExecutionContext context) {
        // The merged map lets data passed by ScheduleUtils.run override the entity stored when the
        // job was created.
        ScheduleJobEntity scheduleJob = (ScheduleJobEntity) context.getMergedJobDataMap().get(ScheduleJobEntity.JOB_PARAM_KEY);

        ScheduleJobLogEntity jobLog = new ScheduleJobLogEntity();
        jobLog.setJobId(scheduleJob.getJobId());
        jobLog.setBeanName(scheduleJob.getBeanName());
        jobLog.setMethodName(scheduleJob.getMethodName());
        jobLog.setParams(scheduleJob.getParams());
        jobLog.setCreateTime(new Date());

        // Timing starts before the bean lookup, so the recorded time includes finding the bean and
        // method.
        long startTime = System.currentTimeMillis();
        try {
            log.info("任务准备执行，任务ID：{}", scheduleJob.getJobId());
            // Quartz created this object itself, not Spring, so the bean must be fetched by name
            // from CxtUtil.
            Object target = CxtUtil.getBean(scheduleJob.getBeanName(), Object.class);
            // Example: params "7" calls method(String) with "7"; params "  " or null calls the
            // no-argument method.
            if (StringUtils.isNotBlank(scheduleJob.getParams())) {
                // If no matching method exists, findMethod gives null, the next call throws, and
                // the catch records a failure.
                Method method = ReflectionUtils.findMethod(target.getClass(), scheduleJob.getMethodName(), String.class);
                ReflectionUtils.makeAccessible(method);
                method.invoke(target, scheduleJob.getParams());
            } else {
                Method method = ReflectionUtils.findMethod(target.getClass(), scheduleJob.getMethodName());
                ReflectionUtils.makeAccessible(method);
                method.invoke(target);
            }
            // 0 marks success and 1 marks failure, as in the log entity's status field.
            jobLog.setStatus(0);
            log.info("任务执行完毕，任务ID：{}", scheduleJob.getJobId());
        } catch (Exception e) {
            log.error("任务执行失败，任务ID：" + scheduleJob.getJobId(), e);
            jobLog.setStatus(1);
            // An exception thrown by the target arrives wrapped, so the stack trace includes it as
            // the cause; the text is cut to 2000 characters.
            jobLog.setError(StringUtils.substring(ExceptionUtils.getStackTrace(e), 0, 2000));
        } finally {
            // Runs on both paths; elapsed milliseconds are cast to int.
            jobLog.setTimes((int) (System.currentTimeMillis() - startTime));
            // The name must match the @Service name of the log service.
            CxtUtil.getBean("scheduleJobLogService", ScheduleJobLogService.class).save(jobLog);
        }
    }

    /**
     * 目标 bean 标有 @DisallowConcurrentExecution 时使用：同一任务的上一次执行未结束时不再并发执行
     */
    @DisallowConcurrentExecution
    public static class NonConcurrent extends ScheduleJob {
    }
}
