/*
 * Spring service that loads OAuth client registrations through JdbcClientDetailsService's default
 * queries on the injected data source; the mobile filter and the success handler both look clients
 * up here.
 */
package cn.synorix.liankong.auth.service;

import javax.sql.DataSource;

import org.springframework.security.oauth2.provider.client.JdbcClientDetailsService;
import org.springframework.stereotype.Service;

/**
 * OAuth clients from table oauth_client_details of database liankong-auth.
 */
@Service
public class LiankongClientDetailsServicesImpl extends JdbcClientDetailsService {

    public LiankongClientDetailsServicesImpl(DataSource dataSource) {
        super(dataSource);
    }
}
