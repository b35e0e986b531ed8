-- Schema of this module's tables on the "wtc" route: the log of the scene upgrades.
CREATE TABLE t_wtbd_sceneinputlog (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fentryid BIGINT,
    folddynprop CLOB,
    fnewdynprop CLOB,
    ftype VARCHAR(50),
    fmodifytime TIMESTAMP
);
