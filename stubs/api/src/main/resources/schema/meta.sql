-- Stand-in (host platform): the design metadata tables: form and entity designs, business clouds and apps, app units' forms.
CREATE TABLE t_meta_formdesign (
    fid VARCHAR(64) NOT NULL PRIMARY KEY,
    fnumber VARCHAR(200),
    fmodeltype VARCHAR(50),
    fentityid VARCHAR(64),
    fbizappid VARCHAR(64),
    fisv VARCHAR(100),
    fmasterid VARCHAR(64),
    fmodifierid BIGINT,
    fcreatedate DATETIME,
    fmodifydate DATETIME,
    fdata CLOB
);

CREATE TABLE t_meta_formdesign_l (
    fpkid VARCHAR(64) NOT NULL PRIMARY KEY,
    fid VARCHAR(64),
    flocaleid VARCHAR(20),
    fname VARCHAR(400)
);

CREATE TABLE t_meta_entitydesign (
    fid VARCHAR(64) NOT NULL PRIMARY KEY,
    fnumber VARCHAR(200),
    fmodeltype VARCHAR(50),
    fbizappid VARCHAR(64),
    fcreatedate DATETIME
);

CREATE TABLE t_meta_entitydesign_l (
    fpkid VARCHAR(64) NOT NULL PRIMARY KEY,
    fid VARCHAR(64),
    flocaleid VARCHAR(20),
    fname VARCHAR(400)
);

CREATE TABLE t_meta_bizcloud (
    fid VARCHAR(64) NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100),
    fsequence INT DEFAULT 0,
    fvisible CHAR(1) DEFAULT '1'
);

CREATE TABLE t_meta_bizcloud_l (
    fpkid VARCHAR(64) NOT NULL PRIMARY KEY,
    fid VARCHAR(64),
    flocaleid VARCHAR(20),
    fname VARCHAR(200)
);

CREATE TABLE t_meta_bizapp (
    fid VARCHAR(64) NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100),
    ftype VARCHAR(10) DEFAULT '0',
    findustry VARCHAR(100),
    fbizcloudid VARCHAR(64),
    fsequence INT DEFAULT 0,
    fvisible CHAR(1) DEFAULT '1',
    fmasterid VARCHAR(64),
    finheritpath VARCHAR(500)
);

CREATE TABLE t_meta_bizapp_l (
    fpkid VARCHAR(64) NOT NULL PRIMARY KEY,
    fid VARCHAR(64),
    flocaleid VARCHAR(20),
    fname VARCHAR(200)
);

CREATE TABLE t_meta_bizunitrelform (
    fid VARCHAR(64) NOT NULL PRIMARY KEY,
    fbizappid VARCHAR(64),
    fbizunitid VARCHAR(64),
    fformid VARCHAR(64)
);

-- The business objects (forms other than print templates), known by their number; their entity shares the form's design id.
CREATE VIEW t_meta_formobject AS SELECT fnumber AS fid, fnumber, fmodeltype, fbizappid, fid AS fdentityid
    FROM t_meta_formdesign WHERE fmodeltype <> 'PrintModel';

CREATE VIEW t_meta_formobject_l AS SELECT l.fpkid, f.fnumber AS fid, l.flocaleid, l.fname
    FROM t_meta_formdesign_l l JOIN t_meta_formdesign f ON f.fid = l.fid;
