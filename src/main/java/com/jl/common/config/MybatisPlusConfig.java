/*
 * Builds the Druid data source from the spring.datasource.druid.first properties and the
 * MyBatis-Plus session factory that uses it, with MySQL pagination added as a plugin. Mapper
 * interfaces are found in each com.jl.modules.<module>.dao package, and their SQL is read from
 * mapper XML files on the classpath.
 */
package com.jl.common.config;

import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;
import com.baomidou.mybatisplus.MybatisConfiguration;
import com.baomidou.mybatisplus.entity.GlobalConfiguration;
import com.baomidou.mybatisplus.enums.IdType;
import com.baomidou.mybatisplus.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.spring.MybatisSqlSessionFactoryBean;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 数据源（spring.datasource.druid.first）与 MyBatis-Plus 配置
 */
@Configuration
@MapperScan("com.jl.modules.*.dao")
public class MybatisPlusConfig {

    @Bean
    @ConfigurationProperties("spring.datasource.druid.first")
    public DataSource dataSource() {
        return DruidDataSourceBuilder.create().build();
    }

    @Bean
    public PaginationInterceptor paginationInterceptor() {
        // The dialect tells the pagination plugin to page queries with MySQL-style LIMIT clauses.
        return new PaginationInterceptor().setDialectType("mysql");
    }

    @Bean
    public MybatisSqlSessionFactoryBean sqlSessionFactory(DataSource dataSource, PaginationInterceptor paginationInterceptor) throws Exception {
        MybatisSqlSessionFactoryBean factory = new MybatisSqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        // classpath*: searches every jar and directory on the classpath, and ** matches subfolders
        // at any depth under mapper/.
        factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/**/*.xml"));
        factory.setPlugins(new Interceptor[]{paginationInterceptor});
        MybatisConfiguration configuration = new MybatisConfiguration();
        configuration.setMapUnderscoreToCamelCase(true);
        // Setters run even for null column values, so map results keep the key with a null value
        // instead of dropping it.
        configuration.setCallSettersOnNulls(true);
        factory.setConfiguration(configuration);
        GlobalConfiguration globalConfig = new GlobalConfiguration();
        // Ids come from the database's auto-increment, and camelCase entity fields map to
        // underscore column names.
        globalConfig.setIdType(IdType.AUTO.getKey());
        globalConfig.setDbColumnUnderline(true);
        factory.setGlobalConfig(globalConfig);
        return factory;
    }
}
