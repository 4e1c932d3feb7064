CREATE TABLE IF NOT EXISTS shop (
  shop_id BIGINT AUTO_INCREMENT PRIMARY KEY, shop_name VARCHAR(100), corpid VARCHAR(64), mode INT,
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS shop_category (
  category_id BIGINT AUTO_INCREMENT PRIMARY KEY, category_name VARCHAR(100),
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS shop_goods (
  goods_id BIGINT AUTO_INCREMENT PRIMARY KEY, goods_name VARCHAR(100), category_id BIGINT, price DECIMAL(10,2),
  status INT, cover_img VARCHAR(500), corpid VARCHAR(64), belong_type INT,
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS smart_cabinet (
  cabinet_id BIGINT AUTO_INCREMENT PRIMARY KEY, cabinet_name VARCHAR(100), shop_id BIGINT, cabinet_type INT,
  mqtt_server_id BIGINT, create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS cabinet_mainboard (
  mainboard_id BIGINT AUTO_INCREMENT PRIMARY KEY, cabinet_id BIGINT, lock_control_no INT,
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS cabinet_cell (
  cell_id BIGINT AUTO_INCREMENT PRIMARY KEY, cabinet_id BIGINT, mainboard_id BIGINT, cell_no INT, pin_no INT,
  goods_id BIGINT, stock INT NOT NULL DEFAULT 0, ab98_user_id BIGINT,
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS cabinet_cell_operation (
  operation_id BIGINT AUTO_INCREMENT PRIMARY KEY, cell_id BIGINT, goods_id BIGINT, goods_name VARCHAR(100),
  operation_type INT, status INT, create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS mqtt_server (
  mqtt_server_id BIGINT AUTO_INCREMENT PRIMARY KEY, server_url VARCHAR(255), username VARCHAR(100),
  password VARCHAR(100), publish_topic VARCHAR(255),
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS shop_order (
  order_id BIGINT AUTO_INCREMENT PRIMARY KEY, corpid VARCHAR(64), openid VARCHAR(64), qy_user_id BIGINT,
  ucid VARCHAR(64), biz_order_id VARCHAR(64), total_amount DECIMAL(10,2),
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS shop_order_goods (
  order_goods_id BIGINT AUTO_INCREMENT PRIMARY KEY, order_id BIGINT, goods_id BIGINT, goods_name VARCHAR(100),
  cell_id BIGINT, quantity INT, price DECIMAL(10,2), total_amount DECIMAL(10,2), status INT,
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS return_approval (
  approval_id BIGINT AUTO_INCREMENT PRIMARY KEY, approval_type INT, corpid VARCHAR(64), order_id BIGINT,
  order_goods_id BIGINT, goods_id BIGINT, return_quantity INT, return_images VARCHAR(2000),
  return_amount DECIMAL(10,2), status INT, audit_remark VARCHAR(500),
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS approval_goods_cell (
  approval_goods_cell_id BIGINT AUTO_INCREMENT PRIMARY KEY, approval_id BIGINT, order_goods_id BIGINT,
  goods_id BIGINT, cell_id BIGINT, quantity INT,
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS approval_code (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, corpid VARCHAR(64), approval_type INT, code VARCHAR(64),
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS payment_operation_log (
  log_id BIGINT AUTO_INCREMENT PRIMARY KEY, operation_type VARCHAR(64), status INT, remark TEXT, params TEXT,
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS qy_template (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, appid VARCHAR(64), corpid VARCHAR(64), suite_id VARCHAR(64),
  secret VARCHAR(255), suite_ticket VARCHAR(255), suite_access_token VARCHAR(512), token VARCHAR(255),
  encoding_aes_key VARCHAR(64), create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS qy_auth (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, suite_id VARCHAR(64), info_type VARCHAR(64), time_stamp VARCHAR(32),
  suite_ticket VARCHAR(255), auth_code VARCHAR(512),
  create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS qy_auth_corp_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, appid VARCHAR(64), corpid VARCHAR(64), corp_name VARCHAR(255),
  permanent_code VARCHAR(512), userid VARCHAR(64), open_userid VARCHAR(64), name VARCHAR(100), avatar VARCHAR(500),
  state VARCHAR(100), create_time DATETIME, update_time DATETIME, deleted TINYINT(1) NOT NULL DEFAULT 0);
