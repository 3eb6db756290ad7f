-- 模板库分组
CREATE TABLE t_svc_printtplgroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fcreatetime TIMESTAMP);
CREATE TABLE t_svc_printtplgroup_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(200));
