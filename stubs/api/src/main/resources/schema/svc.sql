-- Stand-in (host platform): the platform services' tables: users and organisations, user settings, workflow approvals, attachments and the old font list.
CREATE TABLE t_sec_user (
    fid BIGINT NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fusername VARCHAR(100),
    fdefaultorgid BIGINT DEFAULT 0
);

CREATE TABLE t_sec_userposition (
    fentryid BIGINT NOT NULL PRIMARY KEY,
    fid BIGINT,
    fseq INT,
    fdptid BIGINT DEFAULT 0,
    fispartjob CHAR(1) DEFAULT '0'
);

CREATE TABLE t_org_org (
    fid BIGINT NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200)
);

CREATE TABLE t_bd_admindivision (
    fid BIGINT NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    ffullname VARCHAR(500)
);

CREATE TABLE t_sec_userconfig (
    fuserid BIGINT NOT NULL,
    fkey VARCHAR(200) NOT NULL,
    fsetting CLOB,
    PRIMARY KEY (fuserid, fkey)
);

CREATE TABLE t_wf_procdef (
    fid BIGINT NOT NULL PRIMARY KEY,
    fentitynumber VARCHAR(100),
    fkey VARCHAR(100),
    fname VARCHAR(200)
);

CREATE TABLE t_wf_activity (
    fid BIGINT NOT NULL PRIMARY KEY,
    fentitynumber VARCHAR(100),
    fbizidentifykey VARCHAR(100),
    factivityname VARCHAR(200),
    fseq INT DEFAULT 0
);

CREATE TABLE t_wf_comment (
    fid BIGINT NOT NULL PRIMARY KEY,
    fbusinesskey VARCHAR(100),
    fbizidentifykey VARCHAR(100),
    factivityname VARCHAR(200),
    fassignee VARCHAR(200),
    fresultname VARCHAR(200),
    fdecision VARCHAR(50) DEFAULT 'approve',
    fmessage VARCHAR(2000),
    ftime DATETIME,
    fhistory CHAR(1) DEFAULT '0',
    fnodetype VARCHAR(20) DEFAULT 'audit'
);

CREATE TABLE t_bd_attachment (
    fid BIGINT NOT NULL PRIMARY KEY,
    finterid VARCHAR(100),
    fbilltype VARCHAR(100),
    ffileid VARCHAR(500),
    fattachmentname VARCHAR(500),
    fcreatemen BIGINT DEFAULT 0,
    fcreatetime DATETIME
);

CREATE TABLE t_bas_fontmanagement (
    fid BIGINT NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    ffontname VARCHAR(200),
    ftenantid VARCHAR(100),
    fcreatorid BIGINT DEFAULT 0,
    fcreatetime DATETIME,
    fmodifierid BIGINT DEFAULT 0,
    fmodifytime DATETIME
);

CREATE TABLE t_bas_fontmanagement_l (
    fpkid VARCHAR(64) NOT NULL PRIMARY KEY,
    fid BIGINT,
    flocaleid VARCHAR(20),
    fname VARCHAR(200)
);
