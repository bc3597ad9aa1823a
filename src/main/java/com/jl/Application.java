/*
 * Starts the Spring Boot application, scanning components under com.jl and letting methods
 * annotated with @Scheduled run on their schedules.
 */
package com.jl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 设备监控平台后台启动类
 */
@SpringBootApplication
@EnableScheduling
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
