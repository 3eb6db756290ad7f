-- Stand-in (host platform): the operation log.
CREATE TABLE t_log_operation (fid BIGINT PRIMARY KEY, fbizappid VARCHAR(100), fbizobjid VARCHAR(100), fclienttype VARCHAR(20),
  fopname VARCHAR(200), fopdescription VARCHAR(2000), fuserid BIGINT, forgid BIGINT, fopdate TIMESTAMP);
