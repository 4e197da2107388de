-- Message database (liankong-message), schema v1.

CREATE TABLE t_mail_config
(
    id       BIGSERIAL PRIMARY KEY,
    host     VARCHAR(128) NOT NULL,
    port     INTEGER      NOT NULL,
    protocol VARCHAR(16)  NOT NULL DEFAULT 'smtp',
    username VARCHAR(128),
    password VARCHAR(128)
);
COMMENT ON TABLE t_mail_config IS '邮箱配置';

CREATE TABLE t_message_content
(
    id          BIGSERIAL PRIMARY KEY,
    type        VARCHAR(32)  NOT NULL,
    sender_id   BIGINT       NOT NULL,
    sender_name VARCHAR(64)  NOT NULL,
    title       VARCHAR(256) NOT NULL,
    content     TEXT         NOT NULL,
    create_time TIMESTAMP    NOT NULL DEFAULT now()
);
COMMENT ON TABLE t_message_content IS '消息内容';

-- One row per receiver of a site message; state 0 new (not yet pulled), 1 unread, 2 read.
CREATE TABLE t_message
(
    id          BIGSERIAL PRIMARY KEY,
    receive_id  BIGINT    NOT NULL,
    content_id  BIGINT    NOT NULL REFERENCES t_message_content (id),
    state       SMALLINT  NOT NULL DEFAULT 0,
    create_time TIMESTAMP NOT NULL DEFAULT now()
);
CREATE INDEX idx_message_receive ON t_message (receive_id, state);
COMMENT ON TABLE t_message IS '消息';

-- A message addressed to a whole group.
CREATE TABLE t_message_group
(
    id          BIGSERIAL PRIMARY KEY,
    group_id    BIGINT    NOT NULL,
    content_id  BIGINT    NOT NULL REFERENCES t_message_content (id),
    create_time TIMESTAMP NOT NULL DEFAULT now()
);
COMMENT ON TABLE t_message_group IS '消息分组';
