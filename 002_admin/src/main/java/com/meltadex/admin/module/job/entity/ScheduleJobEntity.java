/*
 * One row of schedule_job, describing a Spring bean method to call on a cron schedule.
 * ScheduleUtils stores the entity object itself in the Quartz job data under JOB_PARAM_KEY, and
 * ScheduleJob reads it back at each firing. Status 0 and 1 match ScheduleUtils.NORMAL and PAUSE.
 */
package com.meltadex.admin.module.job.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 定时任务
 */
@Data
@TableName("schedule_job")
public class ScheduleJobEntity implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiles, as long as the fields
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 任务调度参数key
     */
    public static final String JOB_PARAM_KEY = "JOB_PARAM_KEY";

    /**
     * 任务id
     */
    @TableId(type = IdType.AUTO)
    private Long jobId;

    /**
     * spring bean名称
     */
    private String beanName;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 参数
     */
    private String params;

    /**
     * cron表达式
     */
    private String cronExpression;

    /**
     * 任务状态 0：正常 1：暂停
     */
    private Integer status;

    /**
     * 备注
     */
    private String remark;

    /**
     * 创建时间
     */
    private Date createTime;
}
