/*
 * Declares the application's data source, a JDBC transaction manager over it and the MyBatis-Plus
 * pagination plugin. The data source is bound to spring.datasource.* settings. Mapper interfaces
 * are found in the mapper package of each module one level under the admin module package.
 */
package com.meltadex.admin.common.config;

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
 * 数据源、事务与 MyBatis-Plus 配置（DataSourceAutoConfiguration 已排除）
 */
@Configuration
@MapperScan("com.meltadex.admin.module.*.mapper")
public class MybatisPlusConfig {

    /**
     * 数据源，读取 spring.datasource.*
     */
    @Bean
    @ConfigurationProperties(prefix = "spring.datasource")
    public DataSource dataSource() {
        // The builder makes a pool with default settings; Spring then binds url, credentials and
        // the rest onto the returned bean.
        return DataSourceBuilder.create().build();
    }

    /**
     * 事务管理器
     */
    @Bean
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        // Takes the data source bean above by parameter, so transactions cover the same
        // connections the mappers use.
        return new DataSourceTransactionManager(dataSource);
    }

    /**
     * 分页插件
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        // MyBatis-Plus needs this interceptor to limit and count paged queries.
        return new PaginationInterceptor();
    }
}
