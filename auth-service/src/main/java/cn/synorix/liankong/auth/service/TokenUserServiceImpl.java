/*
 * Logs a user out by access-token value. It reads the token and its authentication from the
 * TokenStore, evicts the user's cached details, and removes the access token and any refresh
 * token. Only then does it send a log record. Every failure, whether an invalid token or a thrown
 * exception, ends in false rather than an error.
 */
package cn.synorix.liankong.auth.service;

import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.auth.util.SysLogUtils;
import cn.synorix.liankong.user.model.SysLogModel;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.cache.CacheManager;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2RefreshToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Service;

/**
 * Token 服务
 */
@Service
@AllArgsConstructor
@Slf4j
public class TokenUserServiceImpl implements TokenService {
    private final CacheManager cacheManager;
    private final TokenStore tokenStore;
    private final RemoteLogService remoteLogService;


    @Override
    public Boolean removeToken(String token) {
        OAuth2AccessToken oAuth2AccessToken = null;
        try {
            // The log record is built before anything is removed.
            SysLogModel sysLog = SysLogUtils.getSysLog();
            oAuth2AccessToken = tokenStore.readAccessToken(token);
            // An unknown or blank token stops here, so the cache and the store are left untouched.
            if (oAuth2AccessToken == null || StrUtil.isBlank(oAuth2AccessToken.getValue())) {
                log.error("退出失败，token无效");
                return false;
            }
            // The authentication name is the key loadUserByUsername cached under, so the next
            // login reloads the user from the remote service.
            OAuth2Authentication auth2Authentication = tokenStore.readAuthentication(oAuth2AccessToken);
            // 清空用户信息
            Objects.requireNonNull(cacheManager.getCache("user_details")).evict(auth2Authentication.getName());

            // 清空 access token
            tokenStore.removeAccessToken(oAuth2AccessToken);

            // 清空 refresh token
            OAuth2RefreshToken refreshToken = oAuth2AccessToken.getRefreshToken();
            // A token issued without a refresh token has none to remove.
            if (refreshToken != null) {
                tokenStore.removeRefreshToken(refreshToken);
            }

            // 记录登出日志
            remoteLogService.saveLog(sysLog);
            // Reached only when every removal succeeded; any exception skips the logout log entry.
            return true;
        } catch (Exception e) {
            // This also catches a missing "user_details" cache, which requireNonNull reports by
            // throwing.
            e.printStackTrace();
            log.error("退出失败，原因 {} ", e.getMessage());
        }
        return false;
    }

}
