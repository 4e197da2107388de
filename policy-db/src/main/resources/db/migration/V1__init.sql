-- Policy schema (v1). Ids are bigint and filled by MyBatis-Plus (ASSIGN_ID) on insert.

-- Grant header; "authorization" is a reserved word in PostgreSQL and stays quoted.
CREATE TABLE "authorization" (
    id          bigint PRIMARY KEY,
    type        varchar(32),
    state       integer,
    create_date timestamp
);

-- Protected object.
CREATE TABLE resource (
    id                      bigint PRIMARY KEY,
    name                    varchar(255),
    value                   varchar(255),
    type                    varchar(64),
    access_type             varchar(32),
    authorization_id        bigint,
    authorization_origin_id bigint,
    state                   integer
);
CREATE INDEX idx_resource_authorization_id ON resource (authorization_id);

-- Grantee of an authorization.
CREATE TABLE target (
    id               bigint PRIMARY KEY,
    authorization_id bigint,
    type             varchar(64),
    value            varchar(255),
    state            integer,
    create_date      timestamp
);
CREATE INDEX idx_target_authorization_id ON target (authorization_id);

-- Link between a resource and a target: authorization_id holds the resource id.
CREATE TABLE target_auth (
    id               bigint PRIMARY KEY,
    authorization_id bigint,
    target_id        bigint,
    state            integer,
    create_date      timestamp
);
CREATE INDEX idx_target_auth_authorization_id ON target_auth (authorization_id);
CREATE INDEX idx_target_auth_target_id ON target_auth (target_id);

-- Permission owned by a resource (owner_type RESOURCE) or by a link (owner_type TARGET).
CREATE TABLE permission (
    id          bigint PRIMARY KEY,
    owner_id    bigint,
    owner_type  varchar(32),
    name        varchar(64),
    value       varchar(255),
    create_date timestamp
);
CREATE INDEX idx_permission_owner_id ON permission (owner_id);

-- Key/value attribute of a resource or target; owner_type is the owner's own type.
CREATE TABLE attribute (
    id         bigint PRIMARY KEY,
    owner_id   bigint,
    owner_type varchar(64),
    name       varchar(64),
    value      varchar(1024)
);
CREATE INDEX idx_attribute_owner_id ON attribute (owner_id);

-- Relation between authorizations (mapped, not yet used by the service).
CREATE TABLE authorization_relation (
    id bigint PRIMARY KEY
);
