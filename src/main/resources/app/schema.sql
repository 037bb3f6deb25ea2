-- The program's own store (app.ActionRunner); run at every start, so each statement is idempotent.

CREATE TABLE IF NOT EXISTS users (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL UNIQUE,
    display_name VARCHAR(255) DEFAULT '',
    email VARCHAR(255) DEFAULT '',
    password VARCHAR(1024) DEFAULT '',
    role INT DEFAULT 0,
    user_type INT DEFAULT 0,
    enabled BOOLEAN DEFAULT TRUE,
    ldap_group VARCHAR(1024) DEFAULT ''
);

-- server administrators who may also change the console's settings
ALTER TABLE users ADD COLUMN IF NOT EXISTS privileged BOOLEAN DEFAULT FALSE;

CREATE TABLE IF NOT EXISTS role_groups (
    id INT AUTO_INCREMENT PRIMARY KEY,
    role INT NOT NULL,
    group_name VARCHAR(1024) NOT NULL
);

CREATE TABLE IF NOT EXISTS settings (
    section VARCHAR(100) DEFAULT '' NOT NULL,
    name VARCHAR(255) NOT NULL,
    setting_value VARCHAR(4000) DEFAULT '',
    PRIMARY KEY (section, name)
);

CREATE TABLE IF NOT EXISTS secrets (
    name VARCHAR(255) PRIMARY KEY,
    secret_value VARCHAR(4000) NOT NULL
);

CREATE TABLE IF NOT EXISTS options (
    id INT PRIMARY KEY,
    name VARCHAR(255) DEFAULT '',
    enabled BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS stores (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS access (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT NOT NULL,
    store_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS servers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    store_id INT DEFAULT 0,
    name VARCHAR(255) NOT NULL,
    host VARCHAR(255) DEFAULT '',
    port INT DEFAULT 0,
    admin_name VARCHAR(255) DEFAULT '',
    enabled BOOLEAN DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS objects (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    source VARCHAR(255) DEFAULT '',
    kind VARCHAR(255) DEFAULT '',
    name VARCHAR(255) NOT NULL,
    description VARCHAR(4000) DEFAULT '',
    value1 VARCHAR(4000) DEFAULT '',
    value2 VARCHAR(4000) DEFAULT '',
    num INT DEFAULT 0,
    updated TIMESTAMP
);

CREATE TABLE IF NOT EXISTS commands (
    id INT AUTO_INCREMENT PRIMARY KEY,
    server_id INT NOT NULL,
    command VARCHAR(4000) NOT NULL,
    data_dir VARCHAR(1024) DEFAULT '',
    started TIMESTAMP,
    finished TIMESTAMP,
    result CLOB
);

CREATE TABLE IF NOT EXISTS alerts (
    id INT AUTO_INCREMENT PRIMARY KEY,
    report_id INT NOT NULL,
    file_name VARCHAR(1024) NOT NULL,
    user_id VARCHAR(255) DEFAULT '',
    created TIMESTAMP
);

CREATE TABLE IF NOT EXISTS recipients (
    id INT AUTO_INCREMENT PRIMARY KEY,
    report_id INT NOT NULL,
    user_id INT DEFAULT 0,
    address VARCHAR(255) NOT NULL
);

-- the mails sent, with their type (sendMail)
CREATE TABLE IF NOT EXISTS reports (
    id INT AUTO_INCREMENT PRIMARY KEY,
    type INT DEFAULT 0,
    store_id INT DEFAULT 0,
    name VARCHAR(1024) DEFAULT '',
    recipient VARCHAR(1024) DEFAULT '',
    sender VARCHAR(255) DEFAULT '',
    compressed INT DEFAULT 0,
    packed CLOB,
    body CLOB,
    sent BOOLEAN DEFAULT FALSE,
    value1 DOUBLE DEFAULT 0,
    value2 DOUBLE DEFAULT 0,
    amount INT DEFAULT 0,
    ts TIMESTAMP
);

-- the collector's schedule event figures (saveReport): type 1 client, type 2 administrative schedules;
-- "Reports by date" lists type 1
CREATE TABLE IF NOT EXISTS figures (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    type INT DEFAULT 0,
    value1 DOUBLE DEFAULT 0,
    value2 DOUBLE DEFAULT 0,
    amount INT DEFAULT 0,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS events (
    id INT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(50) NOT NULL,
    ref_id INT NOT NULL,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS counters (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    name VARCHAR(255) NOT NULL,
    detail VARCHAR(1024) DEFAULT '',
    amount DOUBLE DEFAULT 0,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS records (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    category INT DEFAULT 0,
    name VARCHAR(1024) DEFAULT '',
    amount DOUBLE DEFAULT 0,
    quantity BIGINT DEFAULT 0,
    ts TIMESTAMP
);

-- stock (types 1-3) and transactions (types 4, 5)
CREATE TABLE IF NOT EXISTS stock (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    type INT DEFAULT 0,
    name VARCHAR(1024) DEFAULT '',
    status DOUBLE DEFAULT 0,
    value1 DOUBLE DEFAULT 0,
    value2 DOUBLE DEFAULT 0,
    value3 DOUBLE DEFAULT 0,
    value4 DOUBLE DEFAULT 0,
    value5 DOUBLE DEFAULT 0,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS stock_limits (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    item INT DEFAULT 0,
    amount INT DEFAULT 0,
    valid_until TIMESTAMP
);

CREATE TABLE IF NOT EXISTS balances (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    type INT DEFAULT 0,
    value1 DOUBLE DEFAULT 0,
    value2 DOUBLE DEFAULT 0,
    value3 DOUBLE DEFAULT 0,
    value4 DOUBLE DEFAULT 0,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS status (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    type INT DEFAULT 0,
    text1 VARCHAR(1024) DEFAULT '',
    text2 VARCHAR(1024) DEFAULT '',
    text3 VARCHAR(1024) DEFAULT '',
    text4 VARCHAR(1024) DEFAULT '',
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS categories (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    type INT DEFAULT 0,
    name VARCHAR(1024) DEFAULT '',
    amount INT DEFAULT 0,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS items (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    category VARCHAR(1024) DEFAULT '',
    name VARCHAR(1024) DEFAULT '',
    page INT DEFAULT 0,
    slot INT DEFAULT 0,
    data CLOB,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS entries (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    owner_id INT NOT NULL,
    entry_key INT NOT NULL,
    text VARCHAR(4000) DEFAULT ''
);

-- daily figures: kind 'total' or 'detail'
CREATE TABLE IF NOT EXISTS daily (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    store_id INT NOT NULL,
    kind VARCHAR(20) NOT NULL,
    name VARCHAR(1024) DEFAULT '',
    amount DOUBLE DEFAULT 0,
    data CLOB,
    ts TIMESTAMP
);

CREATE TABLE IF NOT EXISTS pending (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(1024) DEFAULT '',
    data CLOB,
    ts TIMESTAMP
);
