/*
 * Starts the Spring Boot application with scheduled tasks and annotation-driven transactions
 * switched on. It scans every package under com and turns off Spring Boot's automatic DataSource
 * setup.
 */
package com.sylanix.admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
* 启动类
*/
@EnableScheduling
@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class}, scanBasePackages = "com.*")
@EnableTransactionManagement
public class MyjApplication {

    private static final Logger logger = LoggerFactory.getLogger(MyjApplication.class);

    /**
     * 启动方法
     */
    public static void main(String[] args) {
        SpringApplication.run(MyjApplication.class, args);
        // Runs only after run returns with a started context, because a startup failure throws out
        // of run first.
        logger.info("MyjApplication is success!");
    }
}
