-- 打印字体（系统预置 fsource=1，租户上传 fsource=2）及其多语言别名
CREATE TABLE t_svc_printfont (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50), fnumber VARCHAR(200), fname VARCHAR(200),
  falias VARCHAR(200), frcid VARCHAR(36), ftenantid VARCHAR(100), fsource VARCHAR(10) DEFAULT '2', fordernum INT DEFAULT 100,
  fbillstatus VARCHAR(10) DEFAULT 'A', fcreatorid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fmodifierid BIGINT DEFAULT 0,
  fmodifytime TIMESTAMP);
CREATE TABLE t_svc_printfont_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), falias VARCHAR(200));
