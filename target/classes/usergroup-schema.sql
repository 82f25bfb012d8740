-- The four tables of the user and group store, and the table the persistence runtime takes its
-- object ids from. Every row has an object id (oid) and a version that each update raises.
CREATE TABLE IF NOT EXISTS objectid (nextoid DECIMAL(19,0) NOT NULL);
INSERT INTO objectid (nextoid) SELECT 1000000 FROM DUAL WHERE NOT EXISTS (SELECT * FROM objectid);

CREATE TABLE IF NOT EXISTS SHKUserTable (
    userid VARCHAR(100) NOT NULL UNIQUE,
    email VARCHAR(254),
    oid DECIMAL(19,0) NOT NULL PRIMARY KEY,
    version INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS SHKGroupTable (
    groupid VARCHAR(100) NOT NULL UNIQUE,
    oid DECIMAL(19,0) NOT NULL PRIMARY KEY,
    version INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS SHKGroupGroupTable (
    sub_gid DECIMAL(19,0) NOT NULL REFERENCES SHKGroupTable (oid),
    groupid DECIMAL(19,0) NOT NULL REFERENCES SHKGroupTable (oid),
    oid DECIMAL(19,0) NOT NULL PRIMARY KEY,
    version INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS SHKUserGroupTable (
    userid DECIMAL(19,0) NOT NULL REFERENCES SHKUserTable (oid),
    groupid DECIMAL(19,0) NOT NULL REFERENCES SHKGroupTable (oid),
    oid DECIMAL(19,0) NOT NULL PRIMARY KEY,
    version INTEGER NOT NULL
);
