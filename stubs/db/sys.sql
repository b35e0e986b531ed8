-- Stand-in schema of the host platform's "sys" database: the role permission details.
CREATE TABLE T_PERM_ROLEPERMDETIAL (
    FID BIGINT PRIMARY KEY,
    FROLEID VARCHAR(36),
    FENTITYTYPEID VARCHAR(100),
    FPERMITEMID VARCHAR(36)
);
