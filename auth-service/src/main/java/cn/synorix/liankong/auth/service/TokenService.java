/*
 * Contract for revoking a login by its access-token value, reporting success as a Boolean.
 */
package cn.synorix.liankong.auth.service;

public interface TokenService {
    Boolean removeToken(String token);
}
