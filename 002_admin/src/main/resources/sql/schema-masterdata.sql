-- 002_admin master data and rule configuration tables (issue 5). Idempotent: loaded by .ci/setup-db on every run.

-- 事务处理类型（/api/affiar/pushAffair 按归属整体替换）
CREATE TABLE IF NOT EXISTS t_affair_type (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  ascription VARCHAR(64),
  types_code VARCHAR(128),
  types_name VARCHAR(200),
  create_user VARCHAR(64),
  create_time DATETIME,
  update_user VARCHAR(64),
  update_time DATETIME,
  KEY idx_affair_ascription (ascription)
) DEFAULT CHARSET = utf8mb4;

-- 品类（/api/category/pushCategory 按归属整体替换）
CREATE TABLE IF NOT EXISTS t_category (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  ascription VARCHAR(64),
  category_code VARCHAR(128),
  category_name VARCHAR(200),
  create_time DATETIME,
  update_time DATETIME,
  KEY idx_category_ascription (ascription)
) DEFAULT CHARSET = utf8mb4;

-- 物料信息；sync_flag '1' = 由 /api/material/push 同步写入（下次同步时整体替换）
CREATE TABLE IF NOT EXISTS t_materials_information (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  materials_code VARCHAR(64) NOT NULL,
  materials_name VARCHAR(200),
  material_price DECIMAL(18, 6),
  supply_no VARCHAR(64),
  tax_rate DECIMAL(10, 4),
  sync_flag CHAR(1) NOT NULL DEFAULT '0',
  update_user INT,
  update_time DATETIME,
  KEY idx_materials_code (materials_code)
) DEFAULT CHARSET = utf8mb4;

-- 公共收款；status '1' 正常，其他 失效
CREATE TABLE IF NOT EXISTS t_public_receipt (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_code VARCHAR(64),
  org_name VARCHAR(200),
  customer_code VARCHAR(64),
  customer_name VARCHAR(200),
  account_code VARCHAR(64),
  account_name VARCHAR(200),
  receipt_amount DECIMAL(18, 2),
  receipt_date DATE,
  status CHAR(1),
  create_user INT,
  create_time DATETIME,
  update_user INT,
  update_time DATETIME,
  KEY idx_receipt_org_account (org_code, account_code)
) DEFAULT CHARSET = utf8mb4;

-- 收款已开票金额（公共收款修改/作废时校验）
CREATE TABLE IF NOT EXISTS t_receipt_make_Invoice (
  trmi_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_code VARCHAR(64),
  customer_code VARCHAR(64),
  account_code VARCHAR(64),
  settlement_no VARCHAR(64),
  make_inv_amount DECIMAL(18, 2),
  make_inv_date DATETIME,
  create_time DATETIME,
  update_time DATETIME,
  create_user VARCHAR(64),
  update_user VARCHAR(64),
  KEY idx_rmi_org_account (org_code, account_code)
) DEFAULT CHARSET = utf8mb4;

-- 数据整理（归集）规则
CREATE TABLE IF NOT EXISTS t_machining_rule (
  tmr_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  rule_name VARCHAR(200),
  priority VARCHAR(16),
  billing_content VARCHAR(16),
  define_billing_content VARCHAR(200),
  define_billing_content_name VARCHAR(200),
  specification VARCHAR(16),
  define_specification VARCHAR(200),
  unit VARCHAR(16),
  define_unit VARCHAR(64),
  quantity VARCHAR(16),
  unit_price VARCHAR(16),
  define_unit_price DECIMAL(18, 6),
  create_user INT,
  create_time DATETIME,
  update_user INT,
  update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 过滤项：filter_type 01 公司 02 客户分类 03 账户分类 04 客户号 05 账户号 06 交易类型 07 大类 08 产品中心 09 小类 10 品种；
-- logical_sign 01 等于 02 不等于 其他 前缀匹配
CREATE TABLE IF NOT EXISTS t_machining_filter (
  tmf_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  filter_type VARCHAR(2),
  logical_sign VARCHAR(2),
  tmr_id BIGINT,
  KEY idx_mf_tmr (tmr_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_machining_filtervalue (
  filter_value VARCHAR(200),
  tmf_id BIGINT,
  KEY idx_mfv_tmf (tmf_id)
) DEFAULT CHARSET = utf8mb4;

-- 数据合并规则
CREATE TABLE IF NOT EXISTS t_merge_rule (
  tmr_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  rule_name VARCHAR(200),
  check_amount CHAR(1),
  is_return CHAR(1),
  project_sign CHAR(1),
  remark VARCHAR(16),
  define_remark VARCHAR(200),
  create_user INT,
  create_time DATETIME,
  update_user INT,
  update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 合并过滤项：filter_type 01..06，含义同上
CREATE TABLE IF NOT EXISTS t_merge_filter (
  tmf_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  filter_type VARCHAR(2),
  logical_sign VARCHAR(2),
  tmr_id BIGINT,
  KEY idx_gf_tmr (tmr_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_merge_filtervalue (
  filter_value VARCHAR(200),
  tmf_id BIGINT,
  KEY idx_gfv_tmf (tmf_id)
) DEFAULT CHARSET = utf8mb4;
