/*
 * Finishes a /logout/user request by revoking the caller's bearer token and writing a JSON result.
 * It reads the token from the Authorization header and loads its authentication from the token
 * store. It then evicts the user's user_details cache entry, removes the access token and any
 * refresh token, and saves a logout entry to the remote log service. A blank header ends with an
 * error body before the store is touched, and any exception in the later steps is caught and also
 * answered with an error body.
 */
package cn.synorix.liankong.auth.handle;

import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.auth.util.SysLogUtils;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.user.model.SysLogModel;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.PrintWriter;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2RefreshToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class LiankongUserLogoutSuccessHandler implements LogoutSuccessHandler {

	private static final Logger log = LoggerFactory.getLogger(LiankongUserLogoutSuccessHandler.class);
	private final CacheManager cacheManager;

	private final TokenStore tokenStore;

	private final ObjectMapper objectMapper;
	private final RemoteLogService remoteLogService;

	@Override
	@SneakyThrows
	public void onLogoutSuccess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			Authentication authentication) {

		// Encoding and content type are set before getWriter so the writer uses UTF-8.
		httpServletResponse.setCharacterEncoding("UTF-8");
		httpServletResponse.setContentType("application/json");
		// 从http请求的header中获得Authorization对应的值（value中含有token）
		OAuth2AccessToken oAuth2AccessToken = null;
		String authHeader = httpServletRequest.getHeader("Authorization");
		// Drops the Bearer word and the surrounding spaces, so "Bearer abc123" becomes "abc123"; a
		// missing header gives an empty string.
		String accessToken = authHeader == null ? "" : authHeader.replace("Bearer", "").trim();
		PrintWriter printWriter = httpServletResponse.getWriter();
		try {
			if (StringUtils.isNotBlank(accessToken)) {
				oAuth2AccessToken = tokenStore.readAccessToken(accessToken);

			} else {
				printWriter.append(objectMapper.writeValueAsString(ResponseBuilder.error("退出失败").build()));
				return;
			}
			LiankongUser liankongUser = null;
			OAuth2Authentication auth2Authentication = tokenStore.readAuthentication(oAuth2AccessToken);
			String username = auth2Authentication.getName();
			Cache cache = cacheManager.getCache("user_details");
			
			// Evicts the entry keyed by username so a later lookup cannot reuse the cached
			// details; a missing cache makes requireNonNull throw, which ends in the error reply.
			Objects.requireNonNull(cache).evict(username);
			
			if (auth2Authentication != null) {
				liankongUser = (LiankongUser) auth2Authentication.getPrincipal();
			}
			// Both access and refresh tokens are removed, so neither can be used or refreshed
			// after logout. A token issued without a refresh token has only the access token.
			tokenStore.removeAccessToken(oAuth2AccessToken);
			OAuth2RefreshToken refreshToken = oAuth2AccessToken.getRefreshToken();
			if (refreshToken != null) {
				tokenStore.removeRefreshToken(refreshToken);
			}

			// The log entry is saved only after both tokens are removed, so a failing save still
			// leaves the token revoked, though the reply then reports failure.
			SysLogModel logVo = SysLogUtils.getSysLog(httpServletRequest, liankongUser.getUsername());
			logVo.setTitle("用户退出");
			remoteLogService.saveLog(logVo);

			printWriter.append(objectMapper.writeValueAsString(ResponseBuilder.ok("退出成功").build()));
		} catch (Exception e) {
			e.printStackTrace();
			log.error("退出失败，原因 {} ", e.getMessage());
			printWriter.append(objectMapper.writeValueAsString(ResponseBuilder.error("退出失败").build()));

		}

	}
}
