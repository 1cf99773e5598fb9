-- Replacement for the app's server: tables and plain seed data (H2, in memory).
CREATE TABLE account (
  userid INT AUTO_INCREMENT PRIMARY KEY,
  openid VARCHAR(64) NOT NULL UNIQUE,
  nickname VARCHAR(64), unionid VARCHAR(64), province VARCHAR(32), city VARCHAR(32), country VARCHAR(32),
  language VARCHAR(16), sex INT DEFAULT 0, login_mode INT DEFAULT 0, headimgurl VARCHAR(255),  -- sex as the app writes it: 1 female
  profile_sex INT DEFAULT 0,                            -- sign-in stand-ins' profile, WeChat's coding: 1 male, 2 female
  income DECIMAL(10,2) DEFAULT 0, remainder DECIMAL(10,2) DEFAULT 0,
  flag INT DEFAULT 0,                                   -- 1: unread messages
  alipay_name VARCHAR(64) DEFAULT '', wxpay_name VARCHAR(64) DEFAULT '', pay_mode VARCHAR(16) DEFAULT '',
  share_num INT DEFAULT 0,
  auth_code VARCHAR(64), access_token VARCHAR(64)       -- sign-in stand-ins: WeChat code, WeChat/QQ token
);
CREATE TABLE model (
  id INT PRIMARY KEY, name VARCHAR(64), image VARCHAR(128), storage VARCHAR(128),
  cost DECIMAL(10,2), follow INT DEFAULT 1, num INT DEFAULT 0
);
CREATE TABLE model_set (                                -- one placed or claimed model
  setid INT AUTO_INCREMENT PRIMARY KEY, modelid INT NOT NULL, userid INT DEFAULT 0,
  lon DOUBLE, lat DOUBLE, alt DOUBLE DEFAULT 0, distance INT DEFAULT 100, rotay INT DEFAULT 0,
  visible INT DEFAULT 1, pos INT DEFAULT 1, num INT DEFAULT 0,
  claim_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, expired_time TIMESTAMP DEFAULT DATEADD('YEAR', 1, CURRENT_TIMESTAMP)
);
CREATE TABLE suck (
  id INT AUTO_INCREMENT PRIMARY KEY, userid INT, setid INT, modelid INT,
  create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, expired_time TIMESTAMP DEFAULT DATEADD('DAY', 30, CURRENT_TIMESTAMP)
);
CREATE TABLE upload (
  id INT AUTO_INCREMENT PRIMARY KEY, userid INT, name VARCHAR(64), image VARCHAR(128), ver_flag INT,
  update_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE coupon_type (
  couponid INT PRIMARY KEY, type_coupon VARCHAR(32), kind VARCHAR(16), discount DECIMAL(10,2),
  min_cost DECIMAL(10,2) DEFAULT 0, condition_text VARCHAR(64) DEFAULT ''
);
CREATE TABLE user_coupon (
  id INT AUTO_INCREMENT PRIMARY KEY, userid INT, couponid INT, num_coupon INT DEFAULT 1,
  available_money DECIMAL(10,2) DEFAULT 0,
  create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, expired_time TIMESTAMP DEFAULT DATEADD('DAY', 30, CURRENT_TIMESTAMP)
);
CREATE TABLE notice (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(64), detail VARCHAR(1000));
CREATE TABLE message (
  id INT AUTO_INCREMENT PRIMARY KEY, userid INT DEFAULT 0, title VARCHAR(64), text VARCHAR(255), detail VARCHAR(1000) DEFAULT '',
  create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE pay_order (
  id INT AUTO_INCREMENT PRIMARY KEY, userid INT, way VARCHAR(8), body VARCHAR(64), amount DECIMAL(10,2),
  other VARCHAR(128), paid INT DEFAULT 0, create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE transfer (
  id INT AUTO_INCREMENT PRIMARY KEY, userid INT, way VARCHAR(8), amount DECIMAL(10,2), name VARCHAR(64),
  trade_no VARCHAR(32), create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

INSERT INTO account (openid, nickname, unionid, province, city, country, language, sex, profile_sex, login_mode, headimgurl,
  income, remainder, flag, alipay_name, wxpay_name, pay_mode, auth_code, access_token) VALUES
 ('wx-openid-alice', '小爱', 'union-alice', '北京', '北京', '中国', 'zh_CN', 1, 2, 0, '', 3.20, 50.00, 1, 'alice@example.com', '', 'alipay', 'code-alice', 'token-alice'),
 ('qq-openid-bob', '小波', NULL, '上海', '上海', '中国', 'zh_CN', 0, 1, 1, '', 0, 20.00, 0, '', '小波', 'wx', NULL, 'token-bob'),
 ('wx-openid-carol', '小卡&朋友', 'union-carol', '广东', '广州', '中国', 'zh_CN', 1, 2, 0, '', 0, 0, 0, '', '', '', 'code-carol', 'token-carol');

INSERT INTO model (id, name, image, storage, cost, follow, num) VALUES
 (1, '熊猫', 'panda.png', 'bundle/panda', 9.90, 1, 2),
 (2, '恐龙', 'dinosaur.png', 'bundle/dinosaur', 19.90, 1, 3),
 (3, '宇航员', 'astronaut.png', 'bundle/astronaut', 5.00, 0, 0);

-- placed near the default centre (39.90698749, 116.39760375); 2 and 9 stand 6 m apart; 5 is 6 km off,
-- 6 in Shanghai, 8 hidden; 7 is claimed by alice and follows her, so it is not on the map
INSERT INTO model_set (modelid, userid, lon, lat, distance, rotay, visible, pos, num) VALUES
 (1, 0, 116.39780, 39.90720, 50, 0, 1, 1, 4),
 (2, 0, 116.39700, 39.90750, 100, 0, 1, 1, 1),
 (3, 0, 116.39900, 39.90600, 50, 0, 1, 1, 0),
 (1, 1, 116.40100, 39.90900, 100, 90, 1, 1, 6),
 (2, 0, 116.45000, 39.95000, 200, 0, 1, 1, 0),
 (3, 0, 121.47370, 31.23040, 100, 0, 1, 1, 0),
 (2, 1, 116.39760, 39.90698, 100, 0, 1, 0, 2),
 (3, 0, 116.39600, 39.90650, 100, 0, 0, 1, 0),
 (3, 0, 116.39705, 39.90753, 100, 0, 1, 1, 0);

INSERT INTO suck (userid, setid, modelid) VALUES (1, 2, 2);

INSERT INTO upload (userid, name, image, ver_flag) VALUES
 (1, '小熊', 'bear.png', 0), (1, '小猫', 'cat.png', 1), (1, '小狗', 'dog.png', 2), (1, '小鸟', 'bird.png', 3);

INSERT INTO coupon_type (couponid, type_coupon, kind, discount, min_cost, condition_text) VALUES
 (1, '拍照券', 'take_photo', 0.10, 0, '拍照时使用'),
 (2, '认领满10减2元', 'claim', 2.00, 10, '认领满10元可用'),
 (3, '吸过来券', 'suck', 0, 0, '吸过来时使用'),
 (8, '通用红包', 'all', 0, 0, '');

INSERT INTO user_coupon (userid, couponid, num_coupon, available_money, create_time, expired_time) VALUES
 (1, 1, 2, 0, CURRENT_TIMESTAMP, DATEADD('DAY', 30, CURRENT_TIMESTAMP)),
 (1, 2, 1, 0, CURRENT_TIMESTAMP, DATEADD('DAY', 30, CURRENT_TIMESTAMP)),
 (1, 8, 1, 8.00, CURRENT_TIMESTAMP, DATEADD('DAY', 30, CURRENT_TIMESTAMP)),
 (1, 3, 1, 0, DATEADD('DAY', -60, CURRENT_TIMESTAMP), DATEADD('DAY', -30, CURRENT_TIMESTAMP)),
 (1, 8, 1, 2.00, DATEADD('DAY', -60, CURRENT_TIMESTAMP), DATEADD('DAY', -30, CURRENT_TIMESTAMP));

INSERT INTO notice (title, detail) VALUES ('新模型上线', '宇航员模型已经放到地图上，快去和它合影吧。');

INSERT INTO message (userid, title, text, detail) VALUES
 (0, '欢迎使用AR乐拍', '在地图上找到模型，吸过来和它拍照。', ''),
 (1, '收益到账', '有人用你的熊猫拍了照，收益已到账。', '你认领的熊猫模型被拍照 6 次，累计收益 3.20 元。');
