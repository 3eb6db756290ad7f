-- 云打印服务（打印客户端）及其打印机
CREATE TABLE t_bas_cloudprintservice (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), flongnumber VARCHAR(500),
  fparentid BIGINT DEFAULT 0, fservicetype VARCHAR(10), faccountid VARCHAR(100), fstatus VARCHAR(10), fenable VARCHAR(10) DEFAULT '1',
  fcreatorid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fmodifytime TIMESTAMP);
CREATE TABLE t_bas_cloudprintservice_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(200));
CREATE TABLE t_bas_cloudprinter (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fgroupid BIGINT DEFAULT 0,
  fprinteraddress VARCHAR(500), fctrlstrategy VARCHAR(10), fstatus VARCHAR(10), fenable VARCHAR(10) DEFAULT '1',
  fcreatorid BIGINT DEFAULT 0, fcreateorgid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fmodifytime TIMESTAMP);
CREATE TABLE t_bas_cloudprinter_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(200));
