-- Document schema (v1) of the liankong-document database. Ids are filled by the database
-- (mybatis-plus id-type auto).

-- Documents and folders (type 0 folder, 1 file; state 0 active). parent_id 0 is the top level.
-- attrs keys in use: share, bumen (department group id), miji (clearance role name).
CREATE TABLE document (
    id               bigserial PRIMARY KEY,
    name             varchar(255),
    suffix           varchar(32),
    type             integer,
    state            integer,
    parent_id        bigint,
    own_target_id    bigint,
    create_target_id bigint,
    file_id          bigint,
    size             bigint,
    depth            integer,
    create_date      timestamp,
    update_date      timestamp,
    attrs            jsonb,
    sign_info        varchar(255)
);
CREATE INDEX idx_document_parent_id ON document (parent_id);
CREATE INDEX idx_document_create_target_id ON document (create_target_id);
CREATE INDEX idx_document_own_target_id ON document (own_target_id);

-- Stored files, one per content hash (sign); ofd_id is the file's id in the OFD database.
CREATE TABLE files (
    id           bigserial PRIMARY KEY,
    sign         varchar(128) NOT NULL UNIQUE,
    size         bigint,
    store_type   varchar(32),
    store_key    varchar(255),
    encrypt_type varchar(32),
    encrypt_key  varchar(255),
    encrypt_vi   varchar(255),
    encrypt_salt varchar(255),
    state        integer,
    upload_size  bigint,
    ofd_id       bigint
);

-- OFD conversions of stored files (status 0 normal, 1 failed; time = attempts).
CREATE TABLE file_convert (
    id            bigserial PRIMARY KEY,
    file_id       bigint,
    original_name varchar(255),
    convert_name  varchar(255),
    status        integer,
    time          integer,
    create_date   timestamp,
    update_date   timestamp
);
CREATE INDEX idx_file_convert_file_id ON file_convert (file_id);

-- Folder shortcuts of a user.
CREATE TABLE folder_quick (
    id        bigserial PRIMARY KEY,
    folder_id bigint,
    user_id   bigint
);

-- Openings of documents in the reader.
CREATE TABLE reader_log (
    id            bigserial PRIMARY KEY,
    user_id       bigint,
    user_name     varchar(255),
    phone         varchar(64),
    document_id   bigint,
    document_name varchar(255),
    create_date   timestamp
);
CREATE INDEX idx_reader_log_user_id ON reader_log (user_id);

-- Encrypted download packages.
CREATE TABLE download_info (
    id              bigserial PRIMARY KEY,
    user_id         bigint,
    document_id     bigint,
    download_type   varchar(16),
    size            bigint,
    download_size   bigint,
    encrypt_type    varchar(32),
    encrypt_aes_key text,
    encrypt_rsa_key text,
    encrypt_rsa_pub text
);
