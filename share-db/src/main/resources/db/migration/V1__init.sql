-- Share schema (v1). Ids are bigint and filled by MyBatis-Plus (ASSIGN_ID) on insert.

-- 文件分享表: one row per share; parent_id/depth/count build the re-share chain.
CREATE TABLE share (
    id          bigint PRIMARY KEY,
    owner_id    bigint,
    owner_name  varchar(255),
    url_short   varchar(64),
    create_date timestamp,
    description varchar(1024),
    parent_id   bigint,
    count       integer,
    state       integer,
    depth       integer,
    name        varchar(255),
    visible     boolean
);
CREATE UNIQUE INDEX idx_share_url_short ON share (url_short);
CREATE INDEX idx_share_owner_id ON share (owner_id);
CREATE INDEX idx_share_parent_id ON share (parent_id);

-- 分享资源目录表: the documents of a share and the policy resource made for each.
CREATE TABLE share_resource_info (
    id             bigint PRIMARY KEY,
    share_id       bigint,
    document_id    bigint,
    resource_id    bigint,
    read_count     integer,
    download_count integer,
    state          integer
);
CREATE INDEX idx_share_resource_info_share_id ON share_resource_info (share_id);
CREATE INDEX idx_share_resource_info_document_id ON share_resource_info (document_id);
CREATE INDEX idx_share_resource_info_resource_id ON share_resource_info (resource_id);

-- 用户文件分享请求: requests to read a share, audited by the share's owner.
CREATE TABLE share_request (
    id           bigint PRIMARY KEY,
    share_id     bigint,
    target_type  varchar(64),
    target_value varchar(255),
    dispose_date timestamp,
    type         integer,
    state        integer
);
CREATE INDEX idx_share_request_share_id ON share_request (share_id);
