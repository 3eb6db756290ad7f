-- 打印条件（每个表单一行：条件列表 JSON 与条件优先标志）
CREATE TABLE t_bas_printcondition (fid BIGINT PRIMARY KEY, fbillid VARCHAR(64), fbillnumber VARCHAR(100), fcondition CLOB,
  fpriority CHAR(1) DEFAULT '1', fmodifierid BIGINT DEFAULT 0, fmodifydate TIMESTAMP);
