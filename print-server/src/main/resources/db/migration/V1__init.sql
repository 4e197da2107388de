CREATE TABLE agent (
    id            BIGSERIAL PRIMARY KEY,
    ip            VARCHAR(64),
    port          INTEGER,
    name          VARCHAR(128),
    description   VARCHAR(255),
    register_date TIMESTAMP,
    state         INTEGER
);

CREATE TABLE printer (
    id       BIGSERIAL PRIMARY KEY,
    agent_id BIGINT,
    name     VARCHAR(255)
);

CREATE TABLE approve (
    id            BIGSERIAL PRIMARY KEY,
    applicant     BIGINT,
    apply_time    TIMESTAMP,
    status        INTEGER,
    approver      BIGINT,
    approval_time TIMESTAMP,
    printer_id    BIGINT,
    document_id   VARCHAR(1024)
);
