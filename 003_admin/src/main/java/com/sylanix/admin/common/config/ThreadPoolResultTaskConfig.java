/*
 * Builds two executors from a prototype ThreadPoolTaskExecutor whose pool settings bind from
 * spring.thread-pool-result. Because this is a proxied @Configuration class, each call to the
 * factory method goes through the container and returns a fresh, property-bound pool.
 * taskDmzExecutor runs plain tasks. resultAsync copies the submitting thread's MDC logging context
 * into the worker for the task's duration.
 */
package com.sylanix.admin.common.config;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.MDC;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@EnableAsync
@Configuration
public class ThreadPoolResultTaskConfig {

    @Bean
    @Scope("prototype")
    @ConfigurationProperties(prefix = "spring.thread-pool-result")
    public ThreadPoolTaskExecutor getThreadPoolResultConfig(){
        ThreadPoolTaskExecutor threadPoolTaskExecutor = new ThreadPoolTaskExecutor();
        threadPoolTaskExecutor.initialize();
        // When both pool and queue are full, the submitting thread runs the task itself, so work
        // is slowed rather than dropped.
        threadPoolTaskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return threadPoolTaskExecutor;
    }

    @Bean("taskDmzExecutor")
    public Executor taskExecutor() {
        // Gets its own pool instance, separate from the one behind resultAsync.
        ThreadPoolTaskExecutor executor = getThreadPoolResultConfig();
        // Uses the same prefix as the taskExecutor bean in ThreadPoolTaskConfig, so log lines from
        // the two pools carry identical thread names.
        executor.setThreadNamePrefix("normal-task");
        return executor;
    }

    @Bean("resultAsync")
    public Executor resultAsyncExecutor(){
        ThreadPoolTaskExecutor executor = getThreadPoolResultConfig();
        executor.setThreadNamePrefix("result-task-");
        executor.setTaskDecorator(new TaskDecorator() {
            public Runnable decorate(Runnable runnable) {
                // decorate runs on the submitting thread, so the map captured here is the caller's
                // context; a caller without one gets its task back undecorated.
                if (MDC.getCopyOfContextMap() == null) {
                    return runnable;
                }
                Map<String, String> contextMap = MDC.getCopyOfContextMap();
                return () -> {
                    try {
                        // Installs the captured map before the task runs so its log lines keep the
                        // caller's keys.
                        MDC.setContextMap(contextMap);
                        runnable.run();
                    } finally {
                        // Clearing in finally stops a pooled thread from carrying one task's
                        // context into the next, even when run throws.
                        MDC.clear();
                    }
                };
            }
        });
        return executor;
    }

    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler(){
        return null;
    }
}
