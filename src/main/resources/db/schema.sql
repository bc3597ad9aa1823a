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
