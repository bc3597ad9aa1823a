-- 设备监控平台数据库：建表（不存在时）与启动所需数据

CREATE TABLE IF NOT EXISTS `sys_user` (
  `user_id` bigint NOT NULL AUTO_INCREMENT,
  `username` varchar(50) NOT NULL COMMENT '用户名',
  `password` varchar(100) COMMENT '密码',
  `salt` varchar(20) COMMENT '盐',
  `email` varchar(100) COMMENT '邮箱',
  `mobile` varchar(100) COMMENT '手机号',
  `status` tinyint COMMENT '状态  0：禁用   1：正常',
  `is_china` int DEFAULT 1 COMMENT '平台',
  `create_time` datetime COMMENT '创建时间',
  PRIMARY KEY (`user_id`),
  UNIQUE INDEX (`username`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统用户';

CREATE TABLE IF NOT EXISTS `sys_menu` (
  `menu_id` bigint NOT NULL AUTO_INCREMENT,
  `parent_id` bigint COMMENT '父菜单ID，一级菜单为0',
  `name` varchar(50) COMMENT '菜单名称',
  `url` varchar(200) COMMENT '菜单URL',
  `perms` varchar(500) COMMENT '授权(多个用逗号分隔)',
  `type` int COMMENT '类型   0：目录   1：菜单   2：按钮',
  `icon` varchar(50) COMMENT '菜单图标',
  `order_num` int COMMENT '排序',
  PRIMARY KEY (`menu_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='菜单管理';

CREATE TABLE IF NOT EXISTS `sys_user_role` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `user_id` bigint COMMENT '用户ID',
  `role_id` bigint COMMENT '角色ID',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='用户与角色对应关系';

CREATE TABLE IF NOT EXISTS `sys_role_menu` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `role_id` bigint COMMENT '角色ID',
  `menu_id` bigint COMMENT '菜单ID',
  `menu_type` int DEFAULT 1 COMMENT '1：系统菜单 2：配置中心菜单',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='角色与菜单对应关系';

CREATE TABLE IF NOT EXISTS `sys_user_menu` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `user_id` bigint COMMENT '用户ID',
  `menu_id` bigint COMMENT '菜单ID',
  `menu_type` int DEFAULT 1 COMMENT '1：系统菜单 2：配置中心菜单',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='用户与菜单对应关系';

CREATE TABLE IF NOT EXISTS `sys_log` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `username` varchar(50) COMMENT '用户名',
  `operation` varchar(50) COMMENT '用户操作',
  `ip` varchar(64) COMMENT 'IP地址',
  `create_date` datetime COMMENT '创建时间',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统日志';

CREATE TABLE IF NOT EXISTS `sys_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `param_key` varchar(50) COMMENT 'key',
  `param_value` varchar(2000) COMMENT 'value',
  `remark` varchar(500) COMMENT '备注',
  PRIMARY KEY (`id`),
  UNIQUE INDEX (`param_key`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统配置信息';

CREATE TABLE IF NOT EXISTS `sys_sms_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `type` int COMMENT '短信类型',
  `url` varchar(200) COMMENT '短信网关地址',
  `account` varchar(100) COMMENT '账号',
  `secret` varchar(200) COMMENT '密钥',
  `sign_name` varchar(100) COMMENT '短信签名',
  `status` int COMMENT '1=启用 0=停用',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='短信配置';

CREATE TABLE IF NOT EXISTS `qd_about` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `app_name` varchar(100) COMMENT '大屏标题',
  `logo` varchar(200) COMMENT 'logo图',
  `short_name` varchar(100) COMMENT '平台名称',
  `enterprise_name` varchar(100) COMMENT '企业全称',
  `open_web` varchar(2) COMMENT '1 开启 0 关闭',
  `phone` varchar(50) COMMENT '电话',
  `login_page_url` varchar(200) COMMENT '登陆页面背景图',
  `web_lang` varchar(2) COMMENT '0=简体中文、1=英文、2=西班牙语、3=俄罗斯语',
  `create_time` datetime COMMENT '创建时间',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='关于我们';

-- 管理员 admin，密码 admin
INSERT IGNORE INTO `sys_user` (`user_id`, `username`, `password`, `salt`, `status`, `is_china`, `create_time`)
VALUES (1, 'admin', 'e1153123d7d180ceeb820d577ff119876678732a68eef4e6ffc0b1f06a01f91b', 'YzcmCZNvbXocrsz9dm8e', 1, 1, now());

INSERT IGNORE INTO `qd_about` (`id`, `app_name`, `short_name`, `enterprise_name`, `open_web`, `web_lang`, `create_time`)
VALUES (1, '设备监控平台', '设备监控平台', '设备监控平台', '1', '0', now());

-- 登录设置
INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('LOGIN_VERIFY_OPEN', '0', '登录图片验证码 1：开启');
INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('LOGIN_PHONE', '0', '登录短信验证码 1：开启');
INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('LOGIN_LOCK_OPEN', '1', '密码错误锁定 1：开启');
INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('LOGIN_LOCK_COUNT', '5', '锁定前允许的错误次数');
INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('LOGIN_LOCK_TIMEOUT', '10', '锁定时间（分钟）');

-- 短信网关（默认指向 stubs/ 中的短信网关替身）
INSERT IGNORE INTO `sys_sms_config` (`id`, `type`, `url`, `account`, `secret`, `sign_name`, `status`)
VALUES (1, 1, 'http://127.0.0.1:8089/sms/send', 'jldyx', 'jldyx', '设备监控平台', 1);

CREATE TABLE IF NOT EXISTS `qd_account` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `account` varchar(50) COMMENT '账号（手机号）',
  `password` varchar(100) COMMENT '密码',
  `name` varchar(50) COMMENT '姓名',
  `phone` varchar(50) COMMENT '手机号',
  `email` varchar(100) COMMENT '邮箱',
  `is_china` int DEFAULT 1 COMMENT '平台',
  `status` int DEFAULT 1 COMMENT '1=启用 2=停用',
  `create_time` datetime COMMENT '创建时间',
  `update_time` datetime COMMENT '修改时间',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='维护人员（APP用户）';

CREATE TABLE IF NOT EXISTS `qd_alert_notify` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `alert_type` int COMMENT '告警类型 1=内部告警 2=外部告警',
  `alert_id` int COMMENT '告警编号 warnno',
  `email_switch` int DEFAULT 1 COMMENT '邮件通知 1=开启 0=关闭',
  `sms_switch` int DEFAULT 1 COMMENT '短信通知 1=开启 0=关闭',
  `generate_order` tinyint(1) DEFAULT 0 COMMENT '是否自动生成工单',
  `generate_delay_time` int DEFAULT 0 COMMENT '生成工单延迟时间（秒），0=立即',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='告警通知';

CREATE TABLE IF NOT EXISTS `qd_alert_person` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `user_id` bigint COMMENT '用户id',
  `user_type` int COMMENT '用户类型 1=后台用户 2=APP用户',
  `email_switch` int DEFAULT 1 COMMENT '邮件通知 1=开启 0=关闭',
  `sms_switch` int DEFAULT 1 COMMENT '短信通知 1=开启 0=关闭',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='通知用户';

CREATE TABLE IF NOT EXISTS `qd_notify_person` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `notify_id` bigint COMMENT '告警通知id',
  `person_id` bigint COMMENT '通知用户id',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='通知用户与告警通知的关联';

CREATE TABLE IF NOT EXISTS `sys_email_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `host` varchar(100) COMMENT 'SMTP服务器',
  `port` int COMMENT '端口',
  `username` varchar(100) COMMENT '发件邮箱（登录账号）',
  `password` varchar(200) COMMENT '密码或授权码',
  `from_name` varchar(100) COMMENT '发件人名称',
  `use_ssl` int DEFAULT 0 COMMENT '1=SSL 0=不加密',
  `status` int COMMENT '1=启用 0=停用',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='邮件配置';

CREATE TABLE IF NOT EXISTS `sys_map_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `type` int COMMENT '1=百度地图 2=谷歌地图',
  `name` varchar(50) COMMENT '地图名称',
  `map_key` varchar(200) COMMENT '地图密钥',
  `lng` varchar(50) COMMENT '中心点经度',
  `lat` varchar(50) COMMENT '中心点纬度',
  `zoom` int COMMENT '缩放级别',
  `status` int COMMENT '1=使用中 0=未使用',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='地图配置';

CREATE TABLE IF NOT EXISTS `sys_ip_list` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `ip` varchar(64) COMMENT 'IP地址',
  `type` int COMMENT '1=黑名单 2=白名单',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='黑白名单';

CREATE TABLE IF NOT EXISTS `sys_menu_config` (
  `menu_id` bigint NOT NULL AUTO_INCREMENT,
  `parent_id` bigint COMMENT '父菜单ID，一级菜单为0',
  `name` varchar(50) COMMENT '菜单名称',
  `url` varchar(200) COMMENT '菜单URL',
  `type` int COMMENT '类型   0：目录   1：菜单',
  `order_num` int COMMENT '排序',
  PRIMARY KEY (`menu_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='配置中心菜单';

INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('UDP_UPDATE_DEVICE', '0', 'UDP修改设备需校验密码 1：开启');

-- 邮件服务器（默认指向本机 SMTP 端口 3025，见 README）
INSERT IGNORE INTO `sys_email_config` (`id`, `host`, `port`, `username`, `from_name`, `use_ssl`, `status`)
VALUES (1, '127.0.0.1', 3025, 'alarm@localhost', '设备监控平台', 0, 1);

INSERT IGNORE INTO `sys_map_config` (`id`, `type`, `name`, `lng`, `lat`, `zoom`, `status`) VALUES
(1, 1, '百度地图', '116.404', '39.915', 12, 1),
(2, 2, '谷歌地图', '116.404', '39.915', 12, 0);

-- 配置中心菜单
INSERT IGNORE INTO `sys_menu_config` (`menu_id`, `parent_id`, `name`, `url`, `type`, `order_num`) VALUES
(1, 0, '系统', NULL, 0, 1),
(2, 0, '通讯', NULL, 0, 2),
(3, 0, '地图', NULL, 0, 3),
(4, 0, '访问', NULL, 0, 4),
(5, 0, '告警', NULL, 0, 5),
(6, 0, '用户', NULL, 0, 6),
(7, 0, '界面', NULL, 0, 7),
(8, 0, '接口', NULL, 0, 8),
(9, 0, '关于', NULL, 0, 9),
(11, 1, '信息配置', 'info', 1, 1),
(12, 1, '数据库配置', 'database', 1, 2),
(13, 1, '网络信息', 'network', 1, 3),
(21, 2, '邮件配置', 'email', 1, 1),
(22, 2, 'SNMP配置', 'snmp', 1, 2),
(23, 2, '短信配置', 'sms', 1, 3),
(31, 3, '地图配置', 'map', 1, 1),
(41, 4, '访问配置', 'access', 1, 1),
(42, 4, 'IP列表', 'ipList', 1, 2),
(43, 4, '登录配置', 'login', 1, 3),
(51, 5, '告警配置', 'alert', 1, 1),
(52, 5, '告警通知', 'alertNotify', 1, 2),
(53, 5, '通知列表', 'alertPerson', 1, 3),
(61, 6, '用户管理', 'user', 1, 1),
(62, 6, '管理组', 'role', 1, 2),
(63, 6, '用户组', 'dept', 1, 3),
(71, 7, '界面配置', 'ui', 1, 1),
(72, 7, '导航栏配置', 'nav', 1, 2),
(73, 7, '弹窗配置', 'popup', 1, 3),
(74, 7, '大屏配置', 'screen', 1, 4),
(81, 8, '接口配置', 'api', 1, 1),
(82, 8, '摄像头配置', 'camera', 1, 2),
(83, 8, '接口文档', 'apiDoc', 1, 3),
(91, 9, '关于', 'about', 1, 1),
(92, 9, '版本信息', 'version', 1, 2);

CREATE TABLE IF NOT EXISTS `sys_file` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `name` varchar(200) COMMENT '附件名称',
  `describe` varchar(500) COMMENT '附件描述',
  `url` varchar(500) COMMENT '附件地址',
  `create_time` datetime COMMENT '创建时间',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统附件';

CREATE TABLE IF NOT EXISTS `sys_operation_log` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint COMMENT '设备id',
  `serial_number` varchar(100) COMMENT '设备序列号',
  `operation_module` varchar(100) COMMENT '操作模块',
  `module_no` varchar(100) COMMENT '模块编号',
  `operation_mode` varchar(100) COMMENT '操作方式',
  `operator_id` bigint COMMENT '操作人id',
  `operator_name` varchar(100) COMMENT '操作人',
  `operation_time` datetime COMMENT '操作时间',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备操作日志';

CREATE TABLE IF NOT EXISTS `qd_device` (
  `device_id` bigint NOT NULL AUTO_INCREMENT,
  `serial_number` varchar(100) COMMENT '设备序列号',
  `status` int DEFAULT 2 COMMENT '1=在线 2=离线',
  `is_shield` int DEFAULT 2 COMMENT '1=布防 2=撤防',
  `gprs` int, `gprs_type` int, `gprs_address` varchar(100),
  `gps` int, `gps_type` int, `alarm_lamp` int,
  `ac_in_count` int, `ac_back_in_count` int, `ac_out_count` int, `dc_out_count` int,
  `warn_in_count` int, `warn_out_count` int, `warn_put_count` int, `door_nums_count` int,
  `rs485_count` int, `rs232_count` int, `fan_count` int, `link_count` int,
  `pass_word` varchar(50) COMMENT '设备密码',
  `map_type` int, `region_id` bigint COMMENT '分组id',
  `brand` varchar(100), `supplier` varchar(100),
  `position_mode` tinyint(1) DEFAULT 0 COMMENT '1=GPS定位',
  `province` varchar(50), `city` varchar(50), `area` varchar(50), `address` varchar(200),
  `lon` varchar(50), `lat` varchar(50),
  `temp` double, `humidity` varchar(20), `versions` varchar(500),
  `temp_min` double, `temp_max` double, `humidity_min` double, `humidity_max` double,
  `light_min` int, `light_max` int,
  `link_ip` varchar(50) COMMENT '网管交换机IP',
  `open_config` text COMMENT '开局配置',
  `create_time` datetime, `update_time` datetime,
  PRIMARY KEY (`device_id`),
  UNIQUE INDEX (`serial_number`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备信息';

CREATE TABLE IF NOT EXISTS `qd_device_ip` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint COMMENT '设备id',
  `serial_number` varchar(100) COMMENT '设备序列号',
  `ip` varchar(50), `netmask` varchar(50), `broadcast` varchar(50), `port` varchar(10),
  `server_ip` varchar(50) COMMENT 'TCP服务器IP', `server_port` varchar(10) COMMENT 'TCP服务器端口',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备IP地址';

CREATE TABLE IF NOT EXISTS `qd_alert` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint COMMENT '设备id',
  `device_sn` varchar(100) COMMENT '设备序列号',
  `alert_type` int COMMENT '告警类型 1=内部告警 2=外部告警',
  `alert_id` bigint COMMENT '告警来源id',
  `status` int DEFAULT 1 COMMENT '1=未处理 2=设备已恢复 3=已处理',
  `type` int DEFAULT 1 COMMENT '类型 1=设备告警',
  `create_time` datetime COMMENT '告警时间',
  `dispose_time` datetime COMMENT '处理时间',
  PRIMARY KEY (`id`),
  INDEX (`device_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='告警信息';
-- 已有的库：告警类型默认 1
ALTER TABLE `qd_alert` ALTER COLUMN `type` SET DEFAULT 1;

CREATE TABLE IF NOT EXISTS `qd_work_order` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `order_no` varchar(50) COMMENT '工单号',
  `device_id` bigint COMMENT '设备id',
  `device_sn` varchar(100) COMMENT '设备序列号',
  `alert_id` bigint COMMENT '告警id',
  `alert_sub_id` bigint COMMENT '告警来源id',
  `alert_type` int COMMENT '告警类型',
  `type` int COMMENT '类型',
  `status` int DEFAULT 1 COMMENT '1=未处理 2=已完成 3=已处理',
  `order_type` int DEFAULT 0 COMMENT '1=指派 2=抢单 0=未派单',
  `account_id` bigint COMMENT '维护人员id',
  `alert_message_time` datetime COMMENT '告警时间',
  `create_time` datetime COMMENT '创建时间',
  `finish_time` datetime COMMENT '完成时间',
  `taken_time` varchar(50) COMMENT '耗时',
  PRIMARY KEY (`id`),
  INDEX (`alert_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='工单';

CREATE TABLE IF NOT EXISTS `qd_device_alert_in` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint COMMENT '设备id',
  `serial_number` varchar(100) COMMENT '设备序列号',
  `warnno` varchar(10) COMMENT '告警编号',
  `child_warnno` varchar(10) COMMENT '子编号',
  `switchs` varchar(2) COMMENT '1=开 2=关',
  `state` int COMMENT '1=告警 0=正常',
  `name` varchar(100) COMMENT '名称',
  `create_time` datetime COMMENT '创建时间',
  PRIMARY KEY (`id`),
  INDEX (`device_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备内部告警';

CREATE TABLE IF NOT EXISTS `qd_device_alert_out` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint COMMENT '设备id',
  `serial_number` varchar(100) COMMENT '设备序列号',
  `warnno` varchar(10) COMMENT '编号',
  `name` varchar(100) COMMENT '名称',
  `type` int COMMENT '1=外接告警 2=告警输出',
  `value` varchar(2) COMMENT '触发条件 1=闭合 2=断开',
  `switchs` varchar(2) COMMENT '1=开 2=关',
  `state` int DEFAULT 0 COMMENT '1=告警 0=正常',
  `generate_order` tinyint(1) DEFAULT 0 COMMENT '是否自动生成工单',
  `generate_delay_time` int DEFAULT 0 COMMENT '生成工单延迟时间（秒）',
  `email_switch` int DEFAULT 1 COMMENT '邮件通知 1=开启 0=关闭',
  `sms_switch` int DEFAULT 1 COMMENT '短信通知 1=开启 0=关闭',
  `create_time` datetime COMMENT '创建时间',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备外部告警';

CREATE TABLE IF NOT EXISTS `qd_device_alert_linkage` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint COMMENT '设备id',
  `serial_number` varchar(100) COMMENT '设备序列号',
  `alert_type` int COMMENT '1=内部告警',
  `alert_id` bigint COMMENT '告警行id',
  `linkage_type` int COMMENT '1=输出口 2=告警输出',
  `linkage_id` bigint COMMENT '联动对象id',
  `operation_type` int COMMENT '1=打开 2=关闭',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='告警联动';

CREATE TABLE IF NOT EXISTS `qd_device_out` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint COMMENT '设备id',
  `serial_number` varchar(100) COMMENT '设备序列号',
  `pno` int COMMENT '端口号',
  `name` varchar(100) COMMENT '名称',
  `type` int COMMENT '1=交流 2=直流',
  `status` int COMMENT '1=开 2=关',
  `state` int COMMENT '设备上报的状态',
  `cella` varchar(20) COMMENT '电压', `elec` varchar(20) COMMENT '电流', `max_elec` varchar(20) COMMENT '电流上限',
  `create_time` datetime, `update_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备输出口';

INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('GENERATE_ORDER', '1', '告警自动生成工单 2：不生成');

-- 各种内部告警的通知与自动工单设置
INSERT IGNORE INTO `qd_alert_notify` (`id`, `alert_type`, `alert_id`, `email_switch`, `sms_switch`, `generate_order`, `generate_delay_time`) VALUES
(1, 1, 1, 1, 1, 1, 0), (2, 1, 2, 1, 1, 1, 0), (3, 1, 3, 1, 1, 1, 0), (4, 1, 4, 1, 1, 1, 0), (5, 1, 5, 1, 1, 1, 0),
(6, 1, 6, 1, 1, 1, 0), (7, 1, 20, 1, 1, 1, 0), (8, 1, 21, 1, 1, 1, 0), (9, 1, 22, 1, 1, 1, 0), (10, 1, 23, 1, 1, 1, 0);

CREATE TABLE IF NOT EXISTS `qd_region` (
  `region_id` bigint NOT NULL AUTO_INCREMENT,
  `parent_region_id` bigint COMMENT '上级分组id',
  `region_code` varchar(50) COMMENT '分组编号 1、1-2、1-2-3',
  `region_name` varchar(100) COMMENT '分组名称',
  `leader_name` varchar(50), `leader_phone` varchar(50),
  `province` varchar(50), `city` varchar(50), `town` varchar(50), `address` varchar(200),
  `status` int DEFAULT 1 COMMENT '1=启用 2=停用',
  `sort_number` int DEFAULT 0 COMMENT '排序',
  `create_time` datetime, `update_time` datetime,
  PRIMARY KEY (`region_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='分组';

CREATE TABLE IF NOT EXISTS `qd_terminal` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `ip_address` varchar(50), `mac_address` varchar(50), `model` varchar(100), `name` varchar(100),
  `terminal_type` varchar(50) COMMENT '终端类型', `address` varchar(200),
  `serial_number` varchar(100) COMMENT '绑定设备的序列号',
  `type` int COMMENT '1=海康 2=大华 3=宇视',
  `patrol` int COMMENT '巡检状态', `region_id` bigint, `device_id` bigint COMMENT '绑定设备id',
  `status` int DEFAULT 2 COMMENT '1=在线', `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='终端';

CREATE TABLE IF NOT EXISTS `qd_terminal_all` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `ip_address` varchar(50), `mac_address` varchar(50), `terminal_type` varchar(50), `model` varchar(100), `name` varchar(100),
  `type` int COMMENT '1=海康 2=大华 3=宇视', `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='搜索到的终端';

CREATE TABLE IF NOT EXISTS `qd_device_all` (
  `device_id` bigint NOT NULL AUTO_INCREMENT,
  `serial_number` varchar(100) COMMENT '序列号',
  `ac_in_count` int, `ac_back_in_count` int, `ac_out_count` int, `dc_out_count` int,
  `warn_in_count` int, `warn_out_count` int, `warn_put_count` int, `door_nums_count` int,
  `rs485_count` int, `rs232_count` int, `fan_count` int,
  `gprs` int, `gprs_type` int, `gps` int, `gps_type` int, `link_count` int,
  `client_ip` varchar(50), `netmask` varchar(50), `broadcast` varchar(50), `client_port` varchar(10),
  `server_ip` varchar(50), `server_port` varchar(10),
  `is_save` int COMMENT '1=未添加 2=已添加',
  `create_time` datetime, `update_time` datetime,
  PRIMARY KEY (`device_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='搜索到的设备';

CREATE TABLE IF NOT EXISTS `qd_device_camera` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint, `serial_number` varchar(100), `ip` varchar(50),
  `camera_name` varchar(100), `user_name` varchar(50), `pass_word` varchar(100), `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备摄像头';

CREATE TABLE IF NOT EXISTS `fixed_assets` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `name` varchar(100) COMMENT '资产名称',
  `asset_code` varchar(100) COMMENT '资产编号',
  `type` int COMMENT '1=设备 2=终端',
  `asset_bind_id` bigint COMMENT '绑定的设备或终端id',
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='固定资产';

CREATE TABLE IF NOT EXISTS `qd_device_out_set` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `pno` int,
  `state` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='输出控制';

CREATE TABLE IF NOT EXISTS `qd_device_rate` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `mcu_number` int,
  `rate` int,
  `data_type` int,
  `stop_type` int,
  `check_type` int,
  `flow_type` int,
  `ip` varchar(50),
  `port` int,
  `type` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='串口设置';

CREATE TABLE IF NOT EXISTS `qd_time_switch` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `pno` int,
  `object_name` varchar(50),
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='输出定时';

CREATE TABLE IF NOT EXISTS `qd_device_kwh` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `kwh` double,
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='电量统计';

CREATE TABLE IF NOT EXISTS `qd_device_circuit_breaker` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `status` int,
  `voltage` varchar(50),
  `elec` varchar(50),
  `power` varchar(50),
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='智能空开';

CREATE TABLE IF NOT EXISTS `qd_device_meter` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `status` int,
  `voltage` double,
  `elec` double,
  `frequency` double,
  `have_power` double,
  `no_power` double,
  `power` double,
  `factor` double,
  `electricity` double,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='电表';

CREATE TABLE IF NOT EXISTS `qd_device_meter_two` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `status` int,
  `voltage_one` double,
  `elec_one` double,
  `voltage_two` double,
  `elec_two` double,
  `voltage_three` double,
  `elec_three` double,
  `power` double,
  `no_power` double,
  `electricity` double,
  `no_electricity` double,
  `voltage_one_lower` varchar(50),
  `voltage_one_upper` varchar(50),
  `voltage_two_lower` varchar(50),
  `voltage_two_upper` varchar(50),
  `voltage_three_lower` varchar(50),
  `voltage_three_upper` varchar(50),
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='三相电表';

CREATE TABLE IF NOT EXISTS `qd_device_solar_energy` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `com_status` int,
  `voltage` varchar(50),
  `pv_voltage` varchar(50),
  `discharge_voltage` varchar(50),
  `charge_elec` varchar(50),
  `discharge_elec` varchar(50),
  `total_generation` varchar(50),
  `total_discharge` varchar(50),
  `temp` varchar(50),
  `status` int,
  `over_voltage` varchar(50),
  `recovery_voltage` varchar(50),
  `discharging_voltage` varchar(50),
  `type` int,
  `grade` int,
  `generation_delayed` int,
  `pv_elec` varchar(50),
  `lower` varchar(50),
  `upper` varchar(50),
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='太阳能';

CREATE TABLE IF NOT EXISTS `qd_device_ups` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `status` int,
  `input_voltage` varchar(50),
  `output_voltage` varchar(50),
  `load_rate` int,
  `battery_voltage` varchar(50),
  `battery_capacity` int,
  `temp` int,
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='UPS';

CREATE TABLE IF NOT EXISTS `qd_device_zch` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `type` int,
  `cella` varchar(50),
  `elec` varchar(50),
  `hit_count` int,
  `cella_min` varchar(50),
  `cella_max` varchar(50),
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='重合闸';

CREATE TABLE IF NOT EXISTS `qd_device_sensor_vol` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `pno` int,
  `type` int,
  `vol` varchar(50),
  `state` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='电压变送器';

CREATE TABLE IF NOT EXISTS `qd_device_sensor_curr` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `pno` int,
  `type` int,
  `current` varchar(50),
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='电流变送器';

CREATE TABLE IF NOT EXISTS `qd_ec_history` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `type` int,
  `pno` int,
  `cella` varchar(50),
  `elec` varchar(50),
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='电压电流历史';

CREATE TABLE IF NOT EXISTS `qd_device_ac` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `type` int,
  `ac_no` int,
  `voltage` varchar(50),
  `elec` varchar(50),
  `state` int,
  `lower` varchar(50),
  `upper` varchar(50),
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='交流输入';

CREATE TABLE IF NOT EXISTS `qd_device_air` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `power_status` int,
  `status` int,
  `current_temp` varchar(50),
  `cooling_temp` varchar(50),
  `cooling_stop_temp` varchar(50),
  `heating_temp` varchar(50),
  `heating_stop_temp` varchar(50),
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='空调';

CREATE TABLE IF NOT EXISTS `qd_device_fan` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `setno` int,
  `switchs` int,
  `status` int,
  `lower` varchar(50),
  `upper` varchar(50),
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='风扇';

CREATE TABLE IF NOT EXISTS `qd_device_water_pump` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `type` int,
  `status` int,
  `mode` int,
  `run_time` bigint,
  `start_time` datetime,
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='水泵与风机';

CREATE TABLE IF NOT EXISTS `qd_device_door` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `setno` int,
  `switchs` int,
  `state` int,
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='箱门';

CREATE TABLE IF NOT EXISTS `qd_device_electric` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `voltage` varchar(50),
  `elec` varchar(50),
  `capacity` int,
  `temp` int,
  `status` int,
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='电池';

CREATE TABLE IF NOT EXISTS `qd_device_leakage` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `elec` int,
  `state` int,
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='零序检测';

CREATE TABLE IF NOT EXISTS `qd_device_hjjc` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `type_id` int,
  `value` varchar(50),
  `state` int,
  `alert_value` varchar(50),
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='环境监测';

CREATE TABLE IF NOT EXISTS `qd_device_fire` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `state` int,
  `update_time` datetime,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='防火检测';

CREATE TABLE IF NOT EXISTS `qd_device_rain` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `com_status` int,
  `rainfall` varchar(50),
  `light` varchar(50),
  `rainfall_sensitivity` varchar(50),
  `light_deviation` varchar(50),
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='雨量检测';

CREATE TABLE IF NOT EXISTS `qd_device_smoke` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `name` varchar(50),
  `state` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='烟感';

CREATE TABLE IF NOT EXISTS `qd_device_soak` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `name` varchar(50),
  `state` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='水浸';

CREATE TABLE IF NOT EXISTS `qd_device_thunder` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `number` int,
  `name` varchar(50),
  `state` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='防雷';

CREATE TABLE IF NOT EXISTS `qd_device_pbx` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `pbx_name` varchar(50),
  `pbx_ip` varchar(50),
  `link` int,
  `link_status` int,
  `status` int,
  `pbx_data` varchar(50),
  `create_time` datetime,
  `update_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备交换机端口';

CREATE TABLE IF NOT EXISTS `qd_device_pbx_managed` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `pbx_ip` varchar(50),
  `link` int,
  `link_name` varchar(100),
  `speed` varchar(50),
  `poe_status` int,
  `status` int,
  `update_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='网管交换机端口';

CREATE TABLE IF NOT EXISTS `qd_device_pbx_quarantine` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `link` int,
  `link_info` varchar(200),
  `status` int,
  `type` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='端口隔离';

CREATE TABLE IF NOT EXISTS `qd_device_optical_power` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `port` varchar(10),
  `rs` varchar(10),
  `now_value` varchar(10),
  `early_warning_value_max` varchar(10),
  `early_warning_value_min` varchar(10),
  `alarm_value_max` varchar(10),
  `alarm_value_min` varchar(10),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='光功率';

CREATE TABLE IF NOT EXISTS `qd_device_mac` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `port` int,
  `mac_address` varchar(50),
  `ip_address` varchar(50),
  `type` int,
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='MAC绑定';

CREATE TABLE IF NOT EXISTS `qd_device_ipc` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `device_id` bigint,
  `serial_number` varchar(100),
  `ip` varchar(50),
  `mac` varchar(50),
  `create_time` datetime,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备搜索到的IPC';

INSERT IGNORE INTO `sys_config` (`param_key`, `param_value`, `remark`) VALUES ('CAMERA_CONFIG', '{"hkSdkStatus":"0"}', '摄像机SDK 1：启用'),
('SNMP_VERSION', '2', '网管交换机SNMP版本 1：v1 2：v2c');
