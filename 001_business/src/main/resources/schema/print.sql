-- 打印模板及其多语言
CREATE TABLE t_svc_printmeta (fid VARCHAR(36) PRIMARY KEY, fmasterid VARCHAR(36), fnumber VARCHAR(100), fname VARCHAR(200),
  fbillformid VARCHAR(100), fcreatorid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fmodifierid BIGINT DEFAULT 0, fmodifytime TIMESTAMP,
  fbizappid VARCHAR(36), forgid BIGINT DEFAULT 0, ftpltype VARCHAR(10) DEFAULT '0', ftype VARCHAR(10) DEFAULT 'B', fstatus VARCHAR(10),
  fenable VARCHAR(10) DEFAULT '1', fversion VARCHAR(50), fdata CLOB, fdirection VARCHAR(10), fmodify_v BIGINT DEFAULT 0,
  fstplid VARCHAR(36), fisv VARCHAR(100));
CREATE UNIQUE INDEX uk_svc_printmeta_number ON t_svc_printmeta (fnumber);
CREATE TABLE t_svc_printmeta_l (fpkid VARCHAR(36) PRIMARY KEY, fid VARCHAR(36), flocaleid VARCHAR(20), fname VARCHAR(200), fdata CLOB);

-- 模板库模板及其多语言（含各语言封面图片）
CREATE TABLE t_svc_printtpl (fid VARCHAR(36) PRIMARY KEY, fmasterid VARCHAR(36), fnumber VARCHAR(100), fname VARCHAR(200),
  fgroupid BIGINT DEFAULT 0, fdirection VARCHAR(10), fpicture VARCHAR(1000), fpic_width INT, fpic_height INT,
  fcreatorid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fmodifierid BIGINT DEFAULT 0, fmodifytime TIMESTAMP, fstatus VARCHAR(10),
  fenable VARCHAR(10) DEFAULT '1', fversion VARCHAR(50), fdata CLOB, fmodify_v BIGINT DEFAULT 0, fisv VARCHAR(100));
CREATE TABLE t_svc_printtpl_l (fpkid VARCHAR(36) PRIMARY KEY, fid VARCHAR(36), flocaleid VARCHAR(20), fname VARCHAR(200), fdata CLOB,
  fpicture VARCHAR(1000), fpic_width INT, fpic_height INT);

-- 打印模板管理列表（新旧模板各一行）
CREATE TABLE t_bas_printtplinfo (fid BIGINT PRIMARY KEY, fprinttplid VARCHAR(36), fbillformid VARCHAR(100), fnumber VARCHAR(100),
  fcreatorid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fmodifierid BIGINT DEFAULT 0, fmodifytime TIMESTAMP,
  fenable VARCHAR(10) DEFAULT '1', ftype VARCHAR(10), fisdefault VARCHAR(10) DEFAULT '0');
CREATE TABLE t_bas_printtplinfo_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(200));

-- 模板资源（图片、字体文件）
CREATE TABLE t_svc_printresource (fid BIGINT PRIMARY KEY, filename VARCHAR(255), filetype VARCHAR(50), ftype VARCHAR(10),
  filesize BIGINT, fprinttplid VARCHAR(36), fpowerscope VARCHAR(10), fcreatorid BIGINT, fcreatetime TIMESTAMP, furl VARCHAR(1000),
  fdata BLOB);

-- 设计器用户引导记录
CREATE TABLE t_svc_prtguiderecord (fid BIGINT PRIMARY KEY, fuserid BIGINT, ftype VARCHAR(10), fcreatetime TIMESTAMP, fnum INT);

-- 打印结果及其文件
CREATE TABLE t_svc_printresult (fid BIGINT PRIMARY KEY, ftaskid VARCHAR(50), fformid VARCHAR(100), forgid BIGINT DEFAULT 0,
  fappid VARCHAR(100), fuserid BIGINT DEFAULT 0, fdisktype VARCHAR(10), ftaskname VARCHAR(200), fexptype VARCHAR(20),
  fservicen VARCHAR(100), fprinter VARCHAR(200), fstatus VARCHAR(10), fistemp VARCHAR(10) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_svc_printresult_detail (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fattachid VARCHAR(50),
  ffilename VARCHAR(255), ffilepath VARCHAR(1000), fsource VARCHAR(50), fextparam VARCHAR(2000));
