-- Meltadex (002_admin) schema and seed rows. MySQL dialect, idempotent:
--   mysql meltadex < 002_admin/src/main/resources/sql/schema.sql
SET NAMES utf8mb4;

-- ---------------------------------------------------------------- system
CREATE TABLE IF NOT EXISTS sys_user (
  user_id        INT          NOT NULL AUTO_INCREMENT,
  user_name      VARCHAR(64)  NOT NULL,
  pass_word      VARCHAR(64)  NOT NULL COMMENT 'md5Encrypt(password, user_name, 3)',
  nick_name      VARCHAR(64)  NULL,
  status         CHAR(1)      NOT NULL DEFAULT '0' COMMENT '0 active, otherwise locked',
  company_id     INT          NULL,
  sso_secret_key VARCHAR(128) NULL,
  cover_id       VARCHAR(128) NULL,
  create_user    VARCHAR(32)  NULL,
  create_time    DATETIME     NULL,
  update_user    VARCHAR(32)  NULL,
  update_time    DATETIME     NULL,
  PRIMARY KEY (user_id),
  UNIQUE KEY uk_sys_user_name (user_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_role (
  role_id     INT         NOT NULL AUTO_INCREMENT COMMENT '1 = super admin',
  role_name   VARCHAR(64) NULL,
  is_delete   INT         NOT NULL DEFAULT 0,
  create_user VARCHAR(32) NULL,
  create_time DATETIME    NULL,
  update_user VARCHAR(32) NULL,
  update_time DATETIME    NULL,
  PRIMARY KEY (role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_menu (
  menu_id     INT          NOT NULL AUTO_INCREMENT,
  parent_id   INT          NOT NULL DEFAULT -1 COMMENT 'root = -1',
  menu_name   VARCHAR(64)  NULL,
  menu_url    VARCHAR(255) NULL,
  menu_icon   VARCHAR(64)  NULL,
  menu_path   VARCHAR(255) NULL,
  is_menu     INT          NOT NULL DEFAULT 0 COMMENT '0 menu/directory, 1 button',
  perms       VARCHAR(128) NULL COMMENT 'permission string, e.g. user:view',
  create_user VARCHAR(32)  NULL,
  create_time DATETIME     NULL,
  update_user VARCHAR(32)  NULL,
  update_time DATETIME     NULL,
  PRIMARY KEY (menu_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_role_menu (
  role_id INT NOT NULL,
  menu_id INT NOT NULL,
  PRIMARY KEY (role_id, menu_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user_role (
  user_id INT NOT NULL,
  role_id INT NOT NULL,
  PRIMARY KEY (user_id, role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_company (
  id       BIGINT       NOT NULL AUTO_INCREMENT,
  org_code VARCHAR(32)  NOT NULL,
  org_name VARCHAR(128) NULL,
  mi_code  VARCHAR(255) NULL COMMENT 'comma list of MI codes',
  PRIMARY KEY (id),
  KEY idx_sys_company_org_code (org_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user_data_auth (
  user_id    INT    NOT NULL,
  company_id BIGINT NOT NULL COMMENT 'sys_company.id',
  PRIMARY KEY (user_id, company_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user_theme (
  id      INT  NOT NULL AUTO_INCREMENT,
  user_id INT  NOT NULL,
  theme   TEXT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_sys_user_theme_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- system seed
-- admin / 123456
INSERT IGNORE INTO sys_user (user_id, user_name, pass_word, nick_name, status, company_id, sso_secret_key, create_user, create_time)
VALUES (1, 'admin', '9aa75c4d70930277f59d117ce19188b0', '管理员', '0', 1, 'local-sso-account', '1', NOW());

INSERT IGNORE INTO sys_role (role_id, role_name, is_delete, create_user, create_time)
VALUES (1, '超级管理员', 0, '1', NOW());

INSERT IGNORE INTO sys_user_role (user_id, role_id) VALUES (1, 1);

INSERT IGNORE INTO sys_company (id, org_code, org_name, mi_code) VALUES
  (1, 'C001', '示例销售公司一', 'MI001'),
  (2, 'C002', '示例销售公司二', 'MI002,MI003'),
  (3, '108', '示例销售公司（Schmidt）', 'MI108');

INSERT IGNORE INTO sys_user_data_auth (user_id, company_id) VALUES (1, 1), (1, 2), (1, 3);

INSERT IGNORE INTO sys_menu (menu_id, parent_id, menu_name, menu_url, menu_icon, menu_path, is_menu, perms, create_user, create_time) VALUES
  (1,  -1, '系统管理',     NULL,                              'layui-icon-set',      'system',           0, NULL, '1', NOW()),
  (2,   1, '用户管理',     'system/user/list.html',           'layui-icon-user',     'system/user',      0, 'user:view', '1', NOW()),
  (3,   2, '新增用户',     NULL, NULL, NULL, 1, 'user:add',    '1', NOW()),
  (4,   2, '修改用户状态', NULL, NULL, NULL, 1, 'user:update', '1', NOW()),
  (5,   2, '重置密码',     NULL, NULL, NULL, 1, 'user:reset',  '1', NOW()),
  (6,   1, '角色管理',     'system/role/list.html',           'layui-icon-group',    'system/role',      0, NULL, '1', NOW()),
  (7,   6, '新增角色',     NULL, NULL, NULL, 1, 'role:add',    '1', NOW()),
  (8,   6, '失效角色',     NULL, NULL, NULL, 1, 'role:delete', '1', NOW()),
  (9,   6, '分配权限',     NULL, NULL, NULL, 1, 'auth:add',    '1', NOW()),
  (10,  1, '菜单管理',     'system/menu/list.html',           'layui-icon-template', 'system/menu',      0, NULL, '1', NOW()),
  (11,  1, '公司组织',     'system/company/list.html',        'layui-icon-home',     'system/company',   0, NULL, '1', NOW()),
  (20, -1, '主数据管理',   NULL,                              'layui-icon-table',    'masterDataManage', 0, NULL, '1', NOW()),
  (21, 20, '事务类型',     'masterDataManage/affairType/list.html', NULL, 'masterDataManage/affairType', 0, NULL, '1', NOW()),
  (22, 20, '品类',         'masterDataManage/category/list.html',   NULL, 'masterDataManage/category',   0, NULL, '1', NOW()),
  (23, 20, '物料信息',     'masterDataManage/material/list.html',   NULL, 'masterDataManage/material',   0, NULL, '1', NOW()),
  (24, 23, '新增物料',     NULL, NULL, NULL, 1, 'material:add',    '1', NOW()),
  (25, 23, '修改物料',     NULL, NULL, NULL, 1, 'material:update', '1', NOW()),
  (26, 20, '公共收款',     'masterDataManage/publicReceipt/list.html', NULL, 'masterDataManage/publicReceipt', 0, NULL, '1', NOW()),
  (27, 26, '新增收款',     NULL, NULL, NULL, 1, 'publicReceipt:add',      '1', NOW()),
  (28, 26, '修改收款',     NULL, NULL, NULL, 1, 'publicReceipt:update',   '1', NOW()),
  (29, 26, '作废收款',     NULL, NULL, NULL, 1, 'publicReceipt:delete',   '1', NOW()),
  (30, 26, '下载模板',     NULL, NULL, NULL, 1, 'publicReceipt:download', '1', NOW()),
  (31, 26, '导入收款',     NULL, NULL, NULL, 1, 'publicReceipt:import',   '1', NOW()),
  (40, -1, '规则配置',     NULL,                              'layui-icon-component', 'ruleConfig',     0, NULL, '1', NOW()),
  (41, 40, '整理规则',     'ruleConfig/collationRule/list.html', NULL, 'ruleConfig/collationRule', 0, NULL, '1', NOW()),
  (42, 41, '新增整理规则', NULL, NULL, NULL, 1, 'collationRule:add',    '1', NOW()),
  (43, 41, '修改整理规则', NULL, NULL, NULL, 1, 'collationRule:update', '1', NOW()),
  (44, 41, '删除整理规则', NULL, NULL, NULL, 1, 'collationRule:delete', '1', NOW()),
  (45, 40, '合并规则',     'ruleConfig/mergerRule/list.html',    NULL, 'ruleConfig/mergerRule',    0, NULL, '1', NOW()),
  (46, 45, '新增合并规则', NULL, NULL, NULL, 1, 'mergerRule:add',    '1', NOW()),
  (47, 45, '修改合并规则', NULL, NULL, NULL, 1, 'mergerRule:update', '1', NOW()),
  (48, 45, '删除合并规则', NULL, NULL, NULL, 1, 'mergerRule:delete', '1', NOW()),
  (60, -1, '销项管理',     NULL,                              'layui-icon-list',      'seller',         0, NULL, '1', NOW()),
  (61, 60, '结算单',       'seller/settlement/list.html',     NULL, 'seller/settlement', 0, 'seller:settlement:view', '1', NOW()),
  (62, 61, '新增结算单',   NULL, NULL, NULL, 1, 'settlementRule:add',        '1', NOW()),
  (63, 61, '修改结算单',   NULL, NULL, NULL, 1, 'settlementRule:update',     '1', NOW()),
  (64, 61, '作废结算单',   NULL, NULL, NULL, 1, 'settlementRule:cancel',     '1', NOW()),
  (65, 61, '上传结算单',   NULL, NULL, NULL, 1, 'settlementRule:upload',     '1', NOW()),
  (66, 61, '不开票',       NULL, NULL, NULL, 1, 'settlementRule:uninvoiced', '1', NOW()),
  (67, 60, '销项发票',     'seller/invoice/list.html',        NULL, 'seller/invoice',    0, NULL, '1', NOW()),
  (68, 67, '手工回调',     NULL, NULL, NULL, 1, 'sellerInvoice:callback', '1', NOW()),
  (69, 67, '导出发票',     NULL, NULL, NULL, 1, 'sellerInvoice:export',   '1', NOW());

INSERT IGNORE INTO sys_role_menu (role_id, menu_id) SELECT 1, menu_id FROM sys_menu WHERE menu_id <= 69;
