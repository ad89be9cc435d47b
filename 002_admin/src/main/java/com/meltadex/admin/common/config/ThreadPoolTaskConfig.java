/*
 * Enables @Async and defines the executors it can use. getThreadPoolConfig is a prototype bean
 * whose pool settings are bound from spring.threadPool.* properties. Calls to it through the
 * @Configuration class go back to the container, so taskExecutor and nettyAsyncExecutor each get
 * their own new instance, which they then name. The mdcAsync executor also decorates its tasks.
 * Under CallerRunsPolicy, rejected tasks run on the submitting thread.
 */
package com.meltadex.admin.common.config;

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

/**
 * 异步处理数据配置类
 */
@EnableAsync
@Configuration
public class ThreadPoolTaskConfig  {

    /**
     * 配置线程池
     * @return ThreadPoolTaskExecutor
     */
    @Bean
    @Scope("prototype")
    @ConfigurationProperties(prefix = "spring.threadPool")
    public ThreadPoolTaskExecutor getThreadPoolConfig(){
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.initialize();
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return executor;

    }

    @Bean
    public Executor taskExecutor() {
        ThreadPoolTaskExecutor executor = this.getThreadPoolConfig();
        executor.setThreadNamePrefix("normal-task");
        return executor;
    }

    @Bean(name = "mdcAsync")
    public Executor nettyAsyncExecutor() {
        ThreadPoolTaskExecutor executor = this.getThreadPoolConfig();
        executor.setThreadNamePrefix("netty-task-");
        executor.setTaskDecorator
                (new TaskDecorator() {
                    @Override
                    public Runnable decorate(Runnable runnable) {
                        // With no MDC context on the submitting thread there is nothing to carry
                        // over, so the task runs unwrapped.
                        if (MDC.getCopyOfContextMap() == null) {
                            return runnable;
                        }
                        // The map is copied at submit time on the caller's thread, so later MDC
                        // changes there do not reach the task.
                        Map<String, String> contextMap = MDC.getCopyOfContextMap();
                        return () -> {
                            try {
                                MDC.setContextMap(contextMap);
                                runnable.run();
                            } finally {
                                // Clearing in finally keeps one task's MDC values from leaking
                                // into the next task that reuses the pooled thread.
                                MDC.clear();
                            }
                        };
                    }
                });
        return executor;
    }

    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        return null;
    }


}
