/*
 * Builds the database beans by hand: a DataSource bound to the spring.datasource.* properties, a
 * transaction manager on that same DataSource, and the MyBatis-Plus pagination interceptor. It
 * also scans mapper interfaces in each com.sylanix.admin.module.<name>.mapper package.
 */
package com.sylanix.admin.common.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import javax.sql.DataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * 数据源、事务管理器、MyBatis-Plus分页插件与Mapper扫描（启动类排除了DataSourceAutoConfiguration）
 */
@Configuration
@MapperScan("com.sylanix.admin.module.*.mapper")
public class DataSourceConfig {

    @Bean
    @ConfigurationProperties(prefix = "spring.datasource")
    public DataSource dataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        // Spring passes in the dataSource bean, so transactions cover the same connections the
        // mappers use.
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean
    public PaginationInterceptor paginationInterceptor() {
        return new PaginationInterceptor();
    }
}
