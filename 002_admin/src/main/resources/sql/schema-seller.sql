-- 002_admin: seller module (ERP sales details, collation, settlements, invoices) and the job module.
-- Idempotent: CREATE TABLE IF NOT EXISTS; the seed row uses INSERT IGNORE.

-- ERP 销售收入明细
CREATE TABLE IF NOT EXISTS t_erp_saleslist (
  id BIGINT NOT NULL AUTO_INCREMENT,
  trxline_id VARCHAR(50) NOT NULL,
  seller_code VARCHAR(20), seller_name VARCHAR(100),
  customer_code VARCHAR(20), customer_name VARCHAR(100),
  account_code VARCHAR(20), account_name VARCHAR(100),
  purchaser_name VARCHAR(100), purchaser_taxno VARCHAR(30), purchaser_addr VARCHAR(200), purchaser_phone VARCHAR(30),
  bank_name VARCHAR(100), bank_account VARCHAR(50),
  invoice_date DATETIME, line_no INT,
  order_type_code VARCHAR(20), order_type_name VARCHAR(100),
  types_code VARCHAR(60), category_code VARCHAR(60), types_name VARCHAR(100),
  customer_po VARCHAR(50), order_no VARCHAR(50), quote_no VARCHAR(50),
  lclass_code VARCHAR(30), lclass_name VARCHAR(50),
  mclass_code VARCHAR(30), mclass_name VARCHAR(50),
  sclass_code VARCHAR(60), sclass_name VARCHAR(50),
  materials_code VARCHAR(40), description VARCHAR(512), materials_type VARCHAR(20), product_series VARCHAR(200),
  unit VARCHAR(200), email VARCHAR(100),
  quantity DECIMAL(20,6), unit_price DECIMAL(24,10), tax_rate DECIMAL(10,2), base_currency_amount DECIMAL(20,2),
  invoice_type VARCHAR(4), project_sign VARCHAR(4), customer_type VARCHAR(20), account_type VARCHAR(20), ascription VARCHAR(20),
  deal_msg VARCHAR(1000), deal_sign INT DEFAULT 0, deal_time DATETIME,
  PRIMARY KEY (id),
  UNIQUE KEY uk_trxline_id (trxline_id),
  KEY idx_saleslist_deal (deal_sign, seller_code, invoice_date)
) DEFAULT CHARSET=utf8mb4 COMMENT='ERP销售收入明细';

-- 整理后的销售明细
CREATE TABLE IF NOT EXISTS t_erp_saleslist_arrange (
  tesa_id BIGINT NOT NULL AUTO_INCREMENT,
  priority VARCHAR(10), is_opened CHAR(1) DEFAULT 'N',
  customer_type VARCHAR(20), customer_code VARCHAR(20), customer_name VARCHAR(100),
  account_type VARCHAR(20), account_code VARCHAR(20), account_name VARCHAR(100),
  order_type_code VARCHAR(20), order_type_name VARCHAR(100),
  types_code VARCHAR(60), types_name VARCHAR(100), project_sign VARCHAR(4), seller_code VARCHAR(20),
  purchaser_tax_no VARCHAR(30), purchaser_name VARCHAR(100), purchaser_address VARCHAR(200), purchaser_phone VARCHAR(30),
  bank_name VARCHAR(100), bank_account VARCHAR(50), invoice_type VARCHAR(4), remark VARCHAR(500),
  volun_code VARCHAR(60), item_name VARCHAR(200), item_spec VARCHAR(512), quantity_unit VARCHAR(200),
  quantity DECIMAL(20,6), unit_price DECIMAL(24,10), tax_rate DECIMAL(10,2),
  amount_with_tax DECIMAL(20,2), opened_amount DECIMAL(20,2), unopen_amount DECIMAL(20,2),
  quantity_type VARCHAR(4), unit_price_type VARCHAR(4), email VARCHAR(100), rule_name VARCHAR(100),
  data_month INT,
  PRIMARY KEY (tesa_id),
  KEY idx_arrange (seller_code, project_sign, data_month, is_opened)
) DEFAULT CHARSET=utf8mb4 COMMENT='整理后的销售明细';

-- 销售明细与结算单的使用关系
CREATE TABLE IF NOT EXISTS t_erpsales_settlement (
  tesa_id BIGINT NOT NULL,
  settlement_no VARCHAR(32) NOT NULL,
  use_amount DECIMAL(20,2),
  KEY idx_es_settlement_no (settlement_no)
) DEFAULT CHARSET=utf8mb4 COMMENT='销售明细与结算单关系';

-- 销方结算单生成方式
CREATE TABLE IF NOT EXISTS t_build_settlement_type (
  seller_no VARCHAR(20) NOT NULL,
  seller_name VARCHAR(100),
  type VARCHAR(10) COMMENT 'share | merge',
  default_purchase_name VARCHAR(100),
  convert_purchase_name VARCHAR(100),
  PRIMARY KEY (seller_no)
) DEFAULT CHARSET=utf8mb4 COMMENT='销方结算单生成方式';

-- 整理/生成请求记录
CREATE TABLE IF NOT EXISTS t_request_parameters (
  id BIGINT NOT NULL AUTO_INCREMENT,
  seller_code VARCHAR(20),
  start_date DATETIME, end_date DATETIME, request_date DATETIME, finish_date DATETIME,
  status VARCHAR(2) COMMENT '01 处理中, 02 已完成',
  create_time DATETIME, create_user VARCHAR(20), update_time DATETIME, update_user VARCHAR(20),
  PRIMARY KEY (id),
  KEY idx_req_seller (seller_code, status)
) DEFAULT CHARSET=utf8mb4 COMMENT='整理/生成请求记录';

-- 结算单主表
CREATE TABLE IF NOT EXISTS t_seller_settlement_main (
  tssm_id BIGINT NOT NULL AUTO_INCREMENT,
  settlement_no VARCHAR(32), order_no VARCHAR(50), order_date DATETIME, period VARCHAR(6), create_no VARCHAR(32),
  invoice_type VARCHAR(4), seller_code VARCHAR(20), customer_type VARCHAR(20), customer_code VARCHAR(20),
  project_code VARCHAR(20), project_name VARCHAR(100),
  purchaser_name VARCHAR(100), purchaser_tax_no VARCHAR(30), purchaser_address VARCHAR(200), purchaser_phone VARCHAR(30),
  bank_name VARCHAR(100), bank_account VARCHAR(50), email VARCHAR(100), remark VARCHAR(500),
  amount_with_tax DECIMAL(20,2), outer_discount_with_tax DECIMAL(20,2),
  settlement_status VARCHAR(2) COMMENT '00 平台失败 01 待提交 02 已提交 03 平台已接收 04 已开票 05 部分开票 06 已取消 07 不开票',
  business_bill_type VARCHAR(4), business_type VARCHAR(10), group_flag VARCHAR(20), seller_info_fill VARCHAR(1),
  is_public CHAR(1), is_reopen CHAR(1), data_source VARCHAR(2), result_msg VARCHAR(1000), fail_return_status CHAR(1),
  rule_name VARCHAR(100), is_person VARCHAR(100),
  create_user INT, create_time DATETIME, update_user INT, update_time DATETIME,
  PRIMARY KEY (tssm_id),
  UNIQUE KEY uk_settlement_no (settlement_no),
  KEY idx_sett_order_no (order_no),
  KEY idx_sett_seller (seller_code)
) DEFAULT CHARSET=utf8mb4 COMMENT='结算单主表';

-- 结算单明细
CREATE TABLE IF NOT EXISTS t_seller_settlement_detail (
  tssd_id BIGINT NOT NULL AUTO_INCREMENT,
  tssm_id BIGINT, settlement_no VARCHAR(32), order_item_no INT,
  volun_code VARCHAR(60), item_code VARCHAR(60), item_name VARCHAR(200), item_spec VARCHAR(512), quantity_unit VARCHAR(200),
  quantity DECIMAL(24,6), quantity_type VARCHAR(4), unit_price DECIMAL(30,15), unit_price_type VARCHAR(4),
  amount_without_tax DECIMAL(24,10), tax_rate DECIMAL(10,2), tax_amount DECIMAL(24,10), amount_with_tax DECIMAL(20,2),
  outer_discount_with_tax DECIMAL(20,2), tax_pre VARCHAR(2), tax_pre_con VARCHAR(200), zero_tax VARCHAR(2),
  PRIMARY KEY (tssd_id),
  KEY idx_detail_tssm (tssm_id),
  KEY idx_detail_no (settlement_no, order_item_no)
) DEFAULT CHARSET=utf8mb4 COMMENT='结算单明细';

-- 销项发票主表
CREATE TABLE IF NOT EXISTS t_seller_invoice_main (
  tsim_id BIGINT NOT NULL AUTO_INCREMENT,
  status VARCHAR(2), invoice_type VARCHAR(4), invoice_code VARCHAR(20), invoice_no VARCHAR(20), paper_drew_date VARCHAR(20),
  amount_without_tax DECIMAL(20,2), tax_amount DECIMAL(20,2), amount_with_tax DECIMAL(20,2), remark VARCHAR(500),
  cashier_name VARCHAR(50), checker_name VARCHAR(50), invoicer_name VARCHAR(50),
  origin_invoice_code VARCHAR(20), origin_invoice_no VARCHAR(20), red_notification_no VARCHAR(30),
  seller_no VARCHAR(20), seller_tax_no VARCHAR(30), seller_name VARCHAR(100), seller_addr_tel VARCHAR(200), seller_address VARCHAR(200),
  seller_tel VARCHAR(50), seller_bank_info VARCHAR(200), seller_bank_name VARCHAR(100), seller_bank_account VARCHAR(50),
  purchaser_no VARCHAR(20), purchaser_tax_no VARCHAR(30), purchaser_name VARCHAR(100), purchaser_addr_tel VARCHAR(200),
  purchaser_address VARCHAR(200), purchaser_phone VARCHAR(50), purchaser_bank_info VARCHAR(200), purchaser_bank_name VARCHAR(100),
  purchaser_bank_account VARCHAR(50), pdf_url VARCHAR(500), settlement_no VARCHAR(64), group_flag VARCHAR(20),
  open_no VARCHAR(50), open_source VARCHAR(2), open_return_status VARCHAR(2),
  cancel_no VARCHAR(50), cancel_source VARCHAR(2), cancel_return_status VARCHAR(2),
  redrush_no VARCHAR(50), redrush_source VARCHAR(2), redrush_return_status VARCHAR(2),
  update_time DATETIME, update_user VARCHAR(50), create_time DATETIME, create_user VARCHAR(50),
  is_redrush VARCHAR(2), account_code VARCHAR(20), is_reopen VARCHAR(2), reopen_is_public VARCHAR(2),
  invoice_invalid_date VARCHAR(30), result_msg VARCHAR(1000),
  PRIMARY KEY (tsim_id),
  KEY idx_inv_code_no (invoice_code, invoice_no),
  KEY idx_inv_sett_no (settlement_no, invoice_no),
  KEY idx_inv_origin (origin_invoice_code, origin_invoice_no)
) DEFAULT CHARSET=utf8mb4 COMMENT='销项发票主表';

-- 销项发票明细
CREATE TABLE IF NOT EXISTS t_seller_invoice_detail (
  tsid_id BIGINT NOT NULL AUTO_INCREMENT,
  goods_tax_no VARCHAR(30), cargo_code VARCHAR(60), cargo_name VARCHAR(200), item_spec VARCHAR(200), quantity_unit VARCHAR(50),
  quantity DECIMAL(24,6), unit_price DECIMAL(30,15), amount_without_tax DECIMAL(20,2), tax_rate DECIMAL(10,2),
  tax_amount DECIMAL(20,2), amount_with_tax DECIMAL(20,2), deductions DECIMAL(20,2),
  tax_pre VARCHAR(2), tax_pre_con VARCHAR(200), zero_tax VARCHAR(2), settlement_no VARCHAR(64), tsim_id BIGINT,
  settlement_item_id VARCHAR(20),
  PRIMARY KEY (tsid_id),
  KEY idx_inv_detail_main (tsim_id)
) DEFAULT CHARSET=utf8mb4 COMMENT='销项发票明细';

-- 定时任务
CREATE TABLE IF NOT EXISTS schedule_job (
  job_id BIGINT NOT NULL AUTO_INCREMENT,
  bean_name VARCHAR(200) COMMENT 'spring bean名称',
  method_name VARCHAR(100) COMMENT '方法名',
  params VARCHAR(2000) COMMENT '参数',
  cron_expression VARCHAR(100) COMMENT 'cron表达式',
  status TINYINT COMMENT '任务状态  0：正常  1：暂停',
  remark VARCHAR(255) COMMENT '备注',
  create_time DATETIME,
  PRIMARY KEY (job_id)
) DEFAULT CHARSET=utf8mb4 COMMENT='定时任务';

-- 定时任务日志
CREATE TABLE IF NOT EXISTS schedule_job_log (
  log_id BIGINT NOT NULL AUTO_INCREMENT,
  job_id BIGINT NOT NULL,
  bean_name VARCHAR(200), method_name VARCHAR(100), params VARCHAR(2000),
  status TINYINT NOT NULL COMMENT '任务状态  0：成功  1：失败',
  error VARCHAR(2000) COMMENT '失败信息',
  times INT NOT NULL COMMENT '耗时(毫秒)',
  create_time DATETIME,
  PRIMARY KEY (log_id),
  KEY idx_job_log_job (job_id)
) DEFAULT CHARSET=utf8mb4 COMMENT='定时任务日志';

-- ERP销售明细定时整理：每天凌晨1点
INSERT IGNORE INTO schedule_job (job_id, bean_name, method_name, params, cron_expression, status, remark, create_time)
VALUES (1, 'erpSalesDetailsScheduled', 'salesDetailsCollation', NULL, '0 0 1 * * ?', 0, 'ERP销售明细定时整理', NOW());
