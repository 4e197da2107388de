-- OAuth clients, read by LiankongClientDetailsServicesImpl (Spring's JdbcClientDetailsService layout)
CREATE TABLE oauth_client_details (
    client_id               VARCHAR(256) PRIMARY KEY,
    resource_ids            VARCHAR(256),
    client_secret           VARCHAR(256),
    scope                   VARCHAR(256),
    authorized_grant_types  VARCHAR(256),
    web_server_redirect_uri VARCHAR(256),
    authorities             VARCHAR(256),
    access_token_validity   INTEGER,
    refresh_token_validity  INTEGER,
    additional_information  VARCHAR(4096),
    autoapprove             VARCHAR(256)
);

-- client liankong, secret liankong (BCrypt)
INSERT INTO oauth_client_details (client_id, client_secret, scope, authorized_grant_types, autoapprove)
VALUES ('liankong', '{bcrypt}$2a$10$eDWAgwKo9lZn9tl0hlhKhuEf69HLo.BhNIdTZyoHOcOvNgp25zD1a', 'server',
        'password,refresh_token', 'true');
