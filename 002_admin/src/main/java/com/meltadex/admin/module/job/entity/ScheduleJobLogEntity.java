/*
 * One row per job execution, written by ScheduleJob in its finally block whether the call succeeds
 * or fails. The bean, method and params are copied from the job at run time, so the log shows what
 * actually ran even after the job is edited. Error holds at most the first 2000 characters of the
 * stack trace.
 */
package com.meltadex.admin.module.job.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 定时任务日志
 */
@Data
@TableName("schedule_job_log")
public class ScheduleJobLogEntity implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiles, as long as the fields
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志id
     */
    @TableId(type = IdType.AUTO)
    private Long logId;

    /**
     * 任务id
     */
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
     * 任务状态 0：成功 1：失败
     */
    private Integer status;

    /**
     * 失败信息
     */
    private String error;

    /**
     * 耗时(单位：毫秒)
     */
    private Integer times;

    /**
     * 创建时间
     */
    private Date createTime;
}
