/*
 * Declares workbench dashboard data: a summary of named counters, pie and alert chart series as
 * lists of maps, and a list of alerts.
 */
package com.jl.modules.sys.service;

import com.jl.modules.sys.entity.QdAlertEntity;

import java.util.List;
import java.util.Map;

public interface WorkbenchService {

    Map<String, Integer> getSummary();

    List<Map<String, Object>> getPieChart();

    List<Map<String, Object>> getAlertChart();

    List<QdAlertEntity> getAlertByLastFive();
}
