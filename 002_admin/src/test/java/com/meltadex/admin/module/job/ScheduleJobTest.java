/*
 * Checks that the scheduler has registered the seeded job with id 1, and that a manual run writes
 * a log row. The test reads the job detail and the cron trigger straight from the named Quartz
 * scheduler and compares the cron with the schedule_job row. It then triggers the job through the
 * service and polls schedule_job_log for a row newer than the previous highest id.
 */
package com.meltadex.admin.module.job;

import static org.junit.Assert.assertEquals;

import com.meltadex.admin.BaseWebTest;
import com.meltadex.admin.module.job.service.ScheduleJobService;
import com.meltadex.admin.module.job.utils.ScheduleJob;
import com.meltadex.admin.module.job.utils.ScheduleUtils;

import java.util.Map;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 任务3：schedule_job 的种子行（erpSalesDetailsScheduled.salesDetailsCollation）启动时登记到 Quartz，每次执行写一条 schedule_job_log
 */
public class ScheduleJobTest extends BaseWebTest {

    @Autowired
    private ScheduleJobService scheduleJobService;

    @Test
    public void theSeededCollationJobIsScheduledOnItsCronAndEachRunIsLogged() throws Exception {
        Scheduler scheduler = SchedulerRepository.getInstance().lookup("MeltadexScheduler");
        // ErpSalesDetailsScheduled 标有 @DisallowConcurrentExecution
        assertEquals(ScheduleJob.NonConcurrent.class, scheduler.getJobDetail(ScheduleUtils.getJobKey(1L)).getJobClass());
        assertEquals(jdbc.queryForObject("select cron_expression from schedule_job where job_id = 1", String.class),
                ((CronTrigger) scheduler.getTrigger(ScheduleUtils.getTriggerKey(1L))).getCronExpression());

        // The highest existing log id, or 0 on an empty table, lets the poll skip rows from
        // earlier runs, including cron-fired runs before this point.
        long before = jdbc.queryForObject("select coalesce(max(log_id), 0) from schedule_job_log", Long.class);
        scheduleJobService.run(new Long[]{1L});
        Map<String, Object> log = null;
        // The run executes on a scheduler thread, so this polls up to 200 times at 100 ms, about
        // 20 seconds; if no row arrives, log stays null and the first get below fails the test.
        for (int i = 0; i < 200 && log == null; i++) {
            Thread.sleep(100);
            if (jdbc.queryForObject("select count(*) from schedule_job_log where log_id > ?", Integer.class, before) > 0) {
                log = jdbc.queryForMap("select * from schedule_job_log where log_id > ? order by log_id limit 1", before);
            }
        }
        assertEquals(1L, ((Number) log.get("job_id")).longValue());
        assertEquals("erpSalesDetailsScheduled", log.get("bean_name"));
        assertEquals("salesDetailsCollation", log.get("method_name"));
        assertEquals(0, ((Number) log.get("status")).intValue());
    }
}
