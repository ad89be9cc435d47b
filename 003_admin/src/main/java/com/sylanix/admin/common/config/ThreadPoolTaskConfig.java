/*
 * Builds two executors from a prototype ThreadPoolTaskExecutor whose settings bind from
 * spring.thread-pool. Each call to getThreadPoolConfig passes through the container, yielding a
 * separate pool. The bean named taskExecutor runs ordinary work. mdcAsync runs each task under the
 * MDC map taken from the thread that submitted it.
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
public class ThreadPoolTaskConfig {

    @Bean
    @Scope("prototype")
    @ConfigurationProperties(prefix = "spring.thread-pool")
    public ThreadPoolTaskExecutor getThreadPoolConfig(){
        ThreadPoolTaskExecutor threadPoolTaskExecutor = new ThreadPoolTaskExecutor();
        threadPoolTaskExecutor.initialize();
        // CallerRunsPolicy applies back-pressure: overflow tasks execute on the submitter's thread
        // instead of being rejected.
        threadPoolTaskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return threadPoolTaskExecutor;
    }

    @Bean
    public Executor taskExecutor() {
        ThreadPoolTaskExecutor executor = getThreadPoolConfig();
        executor.setThreadNamePrefix("normal-task");
        return executor;
    }

    @Bean("mdcAsync")
    public Executor nettyAsyncExecutor(){

        ThreadPoolTaskExecutor executor = getThreadPoolConfig();
        executor.setThreadNamePrefix("netty-task-");
        executor.setTaskDecorator(new TaskDecorator() {
            public Runnable decorate(Runnable runnable) {
                // With no MDC on the submitting thread, the task runs as is and finds whatever the
                // worker holds, which earlier decorated tasks leave cleared.
                if (MDC.getCopyOfContextMap() == null) {
                    return runnable;
                }
                // Snapshot taken at submit time; later MDC changes on the submitting thread do not
                // reach the task.
                Map<String, String> contextMap = MDC.getCopyOfContextMap();
                return () -> {
                    try {
                        MDC.setContextMap(contextMap);
                        runnable.run();
                    } finally {
                        // Runs even if the task throws, so the worker thread returns to the pool
                        // with an empty MDC.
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
