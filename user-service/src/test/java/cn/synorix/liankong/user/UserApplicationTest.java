/*
 * Integration tests drive the user service through MockMvc, with a full context on a random port.
 * Helpers build each request: call adds the JSON content type and an optional bearer token, token
 * issues one for a given id, name and authorities, and smsUser registers or finds a user by phone.
 * newPhone and nanoTime suffixes keep each run's rows apart on the shared database. Before every
 * test, discovery is rewritten so the service's Feign log calls land on this server, which lets
 * tests read back saved operation logs.
 */
package cn.synorix.liankong.user;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.synorix.liankong.common.security.TestTokens;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.db.user.entity.MemberEntity;
import cn.synorix.liankong.db.user.entity.OrganizationEntity;
import cn.synorix.liankong.db.user.entity.RoleEntity;
import cn.synorix.liankong.db.user.entity.SysLogEntity;
import cn.synorix.liankong.db.user.entity.UserBindEntity;
import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.sns.api.MPRestAPI;
import cn.synorix.liankong.user.model.TransferOwnerModel;
import cn.synorix.liankong.user.sevice.IMemberService;
import cn.synorix.liankong.user.sevice.IOrganizationService;
import cn.synorix.liankong.user.sevice.IRoleMenuService;
import cn.synorix.liankong.user.sevice.IRoleService;
import cn.synorix.liankong.user.sevice.ISysLogService;
import cn.synorix.liankong.user.sevice.IUserBindService;
import cn.synorix.liankong.user.sevice.IUserService;
import cn.synorix.liankong.user.vo.RoleMenuVO;
import cn.synorix.liankong.web.message.Response;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.jayway.jsonpath.JsonPath;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The jobs of the user service through its controllers, on the real database and Redis; only the
 * SNS service's client is mocked. Operation logs go through the program's own log client.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class UserApplicationTest {

    /**
     * MockMvc sends requests in-process through the full filter chain, including the security
     * checks that answer 401 without a token.
     */
    @Autowired
    private MockMvc mvc;
    /**
     * Handed to TestTokens when issuing bearer tokens.
     */
    @Autowired
    private RedisConnectionFactory redis;
    @Autowired
    private IUserService userService;
    @Autowired
    private IUserBindService userBindService;
    @Autowired
    private IMemberService memberService;
    @Autowired
    private IRoleService roleService;
    @Autowired
    private ISysLogService sysLogService;
    @Autowired
    private PasswordEncoder passwordEncoder;
    /**
     * Used to seed and check the user_details cache that password, delete and role changes clear.
     */
    @Autowired
    private CacheManager cacheManager;
    @Autowired
    private IRoleMenuService roleMenuService;
    @Autowired
    private IOrganizationService organizationService;
    /**
     * Replaces the SNS client bean, so social lookups get whatever response() builds.
     */
    @MockBean
    private MPRestAPI mpRestAPI;
    /**
     * The simple discovery client's instance map, rewritten before each test.
     */
    @Autowired
    private SimpleDiscoveryProperties discovery;
    /**
     * The random port the embedded server actually listens on.
     */
    @LocalServerPort
    private int port;

    /**
     * The program sends its own operation log to itself at 8101; the test's server runs on another port.
     */
    @BeforeEach
    void logsReachThisServer() {
        // Maps the service's own name to one local instance at that port, replacing whatever the
        // configuration listed.
        discovery.getInstances().put("liankong-user-service",
                Collections.singletonList(new DefaultServiceInstance("self", "liankong-user-service", "127.0.0.1", port, false)));
    }

    @Test
    void internalLoginLookups() throws Exception {
        // The admin lookup shows a bare BCrypt hash starting with $2a$, along with the seeded
        // admin's role name and first permission.
        call(get("/user/getUserInfoByUserName").param("username", "admin"), null).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.user.loginName").value("admin"))
                .andExpect(jsonPath("$.data.user.loginPassword").value(org.hamcrest.Matchers.startsWith("$2a$")))
                .andExpect(jsonPath("$.data.roleNames[0]").value("ROLE_ADMIN"))
                .andExpect(jsonPath("$.data.permissions[0]").value("sys_user_edit"));
        // An unknown user name gives a response without data, not an error status.
        call(get("/user/getUserInfoByUserName").param("username", "nobody-" + System.nanoTime()), null)
                .andExpect(jsonPath("$.data").doesNotExist());

        String phone = newPhone();
        // An SMS lookup for a new phone registers the user into organization 1; a second lookup
        // with the same phone returns the same id.
        long id = smsUser(phone);
        assertThat(memberService.findMemberByOrganizationIdAndUserId(1, id)).isNotNull();
        assertThat(smsUser(phone)).isEqualTo(id);
    }

    @Test
    void miniFastLoginRegistersThenFindsTheBoundUser() throws Exception {
        // A fresh phone and openId keep users and bindings from earlier runs from matching.
        String phone = newPhone();
        String openId = "fast-" + System.nanoTime();
        Map<String, Object> sns = new HashMap<>();
        sns.put("openId", openId);
        sns.put("phoneNumber", phone);
        // Every call gets code 0 with the openId and phone, whatever the request holds.
        when(mpRestAPI.getUserPhoneNumber(any())).thenReturn(response(0, sns));
        String body = "{\"code\":\"c1\",\"ivData\":\"iv\",\"encrypData\":\"data\"}";

        // The first fast login registers a user with the phone and binds the openId to it.
        long id = ((Number) JsonPath.read(call(post("/user/userMiniFastLoginInfo").content(body), null)
                .andExpect(jsonPath("$.data.user.phoneNumber").value(phone)).andReturn().getResponse().getContentAsString(), "$.data.user.id")).longValue();
        assertThat(userBindService.getOne(Wrappers.<UserBindEntity>query().lambda().eq(UserBindEntity::getOpenId, openId)).getUserId()).isEqualTo(id);
        // The same openId then finds the bound user again, with a roles array.
        call(post("/user/userMiniFastLoginInfo").content(body), null)
                .andExpect(jsonPath("$.data.user.id").value(id)).andExpect(jsonPath("$.data.roles").isArray());

        // A non-zero SNS code makes the endpoint answer with a server error whose message starts
        // with the failure text.
        when(mpRestAPI.getUserPhoneNumber(any())).thenReturn(response(1, null));
        call(post("/user/userMiniFastLoginInfo").content(body), null).andExpect(status().is5xxServerError())
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.startsWith("微信获取用户信息失败")));
    }

    @Test
    void miniLoginFindsTheUserOnlyAfterBindSocial() throws Exception {
        String openId = "mini-" + System.nanoTime();
        String code = "code-" + System.nanoTime();
        Map<String, Object> sns = new HashMap<>();
        // The session-key data carries the id under the lowercase key openid, unlike the
        // fast-login data.
        sns.put("openid", openId);
        when(mpRestAPI.updateSessionKey(any())).thenReturn(response(0, sns));
        // Before any binding, the social lookup returns no data.
        call(get("/user/getUserInfoByUserSocialCode/mini@" + code), null).andExpect(jsonPath("$.data").doesNotExist());

        long id = smsUser(newPhone());
        String token = token(id, "u" + id);
        String bind = "{\"type\":\"mini\",\"identify\":\"" + code + "\",\"nickname\":\"nick\"}";
        // Binding with the code ties the stubbed openid to this user.
        call(post("/user/bind/social").content(bind), token).andExpect(jsonPath("$.data").value(true));
        // A different code still finds the user, because the stub returns the same openid for any
        // code; the match is made on openid.
        call(get("/user/getUserInfoByUserSocialCode/mini@" + code + "x"), null).andExpect(jsonPath("$.data.user.id").value(id));
        // Binding the same identity a second time is refused.
        call(post("/user/bind/social").content(bind), token).andExpect(jsonPath("$.message").value("用户信息已绑定"));
    }

    @Test
    void currentUser() throws Exception {
        // The token carries user id 1 and the sys_user_edit authority.
        String token = token(1L, "admin", "sys_user_edit");
        call(get("/user/getUserDetails"), token).andExpect(jsonPath("$.data.username").value("admin"))
                .andExpect(jsonPath("$.data.id").value(1));
        // getUserDetails requires a token, while getUser without one answers 200 with no data.
        call(get("/user/getUserDetails"), null).andExpect(status().isUnauthorized());
        call(get("/user/getUser"), token).andExpect(jsonPath("$.data.username").value("admin"));
        call(get("/user/getUser"), null).andExpect(status().isOk()).andExpect(jsonPath("$.data").doesNotExist());
    }

    @Test
    void userLookups() throws Exception {
        long id = smsUser(newPhone());
        // The batch lookup returns both users, without their password hashes.
        call(post("/user/getUserList").content("[1," + id + "]"), null).andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].loginPassword").doesNotExist());
        String token = token(id, "u" + id);
        call(get("/user/1"), token).andExpect(jsonPath("$.data.loginName").value("admin"));
        // Id 0 has no user and yields a server error with the not-found message.
        call(get("/user/0"), token).andExpect(status().is5xxServerError()).andExpect(jsonPath("$.message").value("用户信息没找到"));
        // User 1's groups include the named group with its organization name joined in; the fresh
        // user has none.
        call(get("/user/list/group/1"), null).andExpect(jsonPath("$.data[0].name").value("管理组"))
                .andExpect(jsonPath("$.data[0].organizationName").value("默认组织"));
        call(get("/user/list/group/" + id), null).andExpect(jsonPath("$.data.length()").value(0));
    }

    @Test
    void adminUserManagement() throws Exception {
        // The start time limits the final operation-log query to this run's entries.
        LocalDateTime start = LocalDateTime.now();
        String admin = token(1L, "admin", "sys_user_edit");
        String name = "user" + System.nanoTime();
        String phone = newPhone();
        // Role 1 plus a plain newpassword that the service encodes before storing.
        String user = "{\"loginName\":\"" + name + "\",\"name\":\"测试\",\"newpassword\":\"password1\",\"phoneNumber\":\"" + phone + "\",\"role\":[1]}";
        // Creation returns code 0, with the new id as data.
        long id = ((Number) JsonPath.read(call(post("/user").content(user), admin).andExpect(jsonPath("$.code").value(0))
                .andReturn().getResponse().getContentAsString(), "$.data")).longValue();
        assertThat(passwordEncoder.matches("password1", userService.getById(id).getLoginPassword())).isTrue();
        call(get("/user/getUserInfoByUserName").param("username", name), null).andExpect(jsonPath("$.data.roles[0]").value(1));
        // Posting the same login name again is rejected.
        call(post("/user").content(user), admin).andExpect(jsonPath("$.message").value("用户名称重复"));
        // The name gets a suffix so the duplicate-name check passes and the invalid phone 123 is
        // what fails.
        call(post("/user").content(user.replace(name, name + "b").replace(phone, "123")), admin).andExpect(jsonPath("$.message").value("非法手机号"));

        String update = "{\"id\":" + id + ",\"loginName\":\"" + name + "\",\"name\":\"改名\",\"role\":[1]}";
        // The user's own token lacks sys_user_edit, so its update returns code 1; the admin's
        // update succeeds.
        call(put("/user").content(update), token(id, name)).andExpect(jsonPath("$.code").value(1));
        call(put("/user").content(update), admin).andExpect(jsonPath("$.data").value(true));
        assertThat(userService.getById(id).getName()).isEqualTo("改名");
        // A create without the authority fails and leaves no user under that name.
        call(post("/user").content(user.replace(name, name + "c").replace(phone, newPhone())), token(id, name)).andExpect(jsonPath("$.code").value(1));
        assertThat(userService.getUserInfoByUserName(name + "c")).isNull();
        // A delete without the authority fails too, and the row stays.
        call(delete("/user/" + id), token(id, name)).andExpect(jsonPath("$.code").value(1));
        assertThat(userService.getById(id)).isNotNull();

        // Filtering by the unique name finds exactly one user, listed without a password.
        call(post("/user/list").content("{\"name\":\"" + name + "\",\"pageNum\":1,\"pageSize\":10}"), admin)
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.records[0].loginPassword").doesNotExist());
        // Page size 1 returns one record, while the total counts all users.
        call(post("/user/list").content("{\"pageNum\":1,\"pageSize\":1}"), admin)
                .andExpect(jsonPath("$.data.records.length()").value(1)).andExpect(jsonPath("$.data.total").value(org.hamcrest.Matchers.greaterThan(1)));

        // A cached entry under the login name must be gone once the admin deletes the user.
        cacheManager.getCache("user_details").put(name, "details");
        call(delete("/user/" + id), admin).andExpect(jsonPath("$.data").value(true));
        assertThat(cacheManager.getCache("user_details").get(name)).isNull();
        assertThat(userService.getById(id)).isNull();
        // Deleting the user also removes its organization memberships.
        assertThat(memberService.count(Wrappers.<MemberEntity>query().lambda().eq(MemberEntity::getUserId, id))).isZero();
        // Each admin action wrote an operation log through the service's own log endpoint, found
        // here by creator and time.
        assertThat(sysLogService.list(Wrappers.<SysLogEntity>query().lambda().ge(SysLogEntity::getCreateTime, start)
                .eq(SysLogEntity::getCreateBy, "admin")).stream().map(SysLogEntity::getTitle)).contains("用户添加", "修改用户", "删除系统用户");
    }

    @Test
    void ownCredentialsAndPhone() throws Exception {
        String phone = newPhone();
        long id = smsUser(phone);
        // The token's user name is the phone, which is also the key the cache is checked under.
        String token = token(id, phone);
        // A user registered by SMS sets a first password through the bind endpoint.
        call(post("/user/bind/login/password").content("{\"password\":\"first-pass\"}"), token).andExpect(jsonPath("$.data").value(true));
        call(put("/user/password").content("{\"oldPassword\":\"wrong\",\"newPassword\":\"second-pass\"}"), token)
                .andExpect(jsonPath("$.message").value("密码不正确"));
        Cache users = cacheManager.getCache("user_details");
        // A stale entry that the password change must evict.
        users.put(phone, "details with the old password");
        call(put("/user/password").content("{\"oldPassword\":\"first-pass\",\"newPassword\":\"second-pass\"}"), token)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(users.get(phone)).isNull();
        assertThat(passwordEncoder.matches("second-pass", userService.getById(id).getLoginPassword())).isTrue();
        String adminChange = "{\"userId\":" + id + ",\"newPassword\":\"third-pass\"}";
        // The admin endpoint needs sys_user_edit even for the caller's own id.
        call(put("/user/admin/password").content(adminChange), token).andExpect(jsonPath("$.code").value(1));
        call(put("/user/admin/password").content(adminChange), token(1L, "admin", "sys_user_edit")).andExpect(jsonPath("$.data").value(true));
        assertThat(passwordEncoder.matches("third-pass", userService.getById(id).getLoginPassword())).isTrue();

        String other = newPhone();
        // A user who still has a phone cannot bind another one until it is unbound.
        call(post("/user/bind/phone").param("phone", other), token).andExpect(jsonPath("$.message").value("手机号未解绑，请先解绑"));
        // Unbinding needs the phone the user actually has.
        call(delete("/user/unbind/phone").param("phone", other), token).andExpect(jsonPath("$.message").value("用户手机号不匹配"));
        call(delete("/user/unbind/phone").param("phone", phone), token).andExpect(jsonPath("$.data").value(true));
        // After unbinding, the new phone binds and is stored.
        call(post("/user/bind/phone").param("phone", other), token).andExpect(jsonPath("$.data").value(true));
        assertThat(userService.getById(id).getPhoneNumber()).isEqualTo(other);
        String taken = newPhone();
        // Registering a user with this phone makes it unavailable for binding.
        smsUser(taken);
        call(post("/user/bind/phone").param("phone", taken), token).andExpect(jsonPath("$.message").value("手机号已存在"));
    }

    @Test
    void roleTypes() throws Exception {
        String token = token(1L, "admin", "sys_user_edit");
        String name = "维度" + System.nanoTime();
        // Creating a type returns the saved type with its id.
        int id = JsonPath.read(call(post("/role/type").param("name", name), token).andExpect(jsonPath("$.data.name").value(name))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        // Duplicate names are rejected.
        call(post("/role/type").param("name", name), token).andExpect(jsonPath("$.message").value("类型名称重复"));
        call(put("/role/type").content("{\"id\":" + id + ",\"name\":\"" + name + "b\"}"), token).andExpect(jsonPath("$.data").value(true));
        call(get("/role/type/" + id), token).andExpect(jsonPath("$.data.name").value(name + "b"));
        // The list is searched with a JSONPath filter for the renamed entry.
        call(get("/role/type/list"), token).andExpect(jsonPath("$.data[?(@.id == " + id + ")].name").value(name + "b"));
        // Type 1 still has roles, so it cannot be deleted.
        call(delete("/role/type/1"), token).andExpect(jsonPath("$.message").value("请先删除类型下角色"));
        call(delete("/role/type/" + id), token).andExpect(jsonPath("$.data").value(true));
        // Once deleted, the type is not found.
        call(get("/role/type/" + id), token).andExpect(jsonPath("$.message").value("角色类型没找到"));
    }

    @Test
    void logAndGroupsForOtherServices() throws Exception {
        String title = "log-" + System.nanoTime();
        // Posted without a token; the fields are matched to the entity by name.
        call(post("/log/save").content("{\"title\":\"" + title + "\",\"type\":\"1\",\"exception\":\"boom\",\"createTime\":\"2024-05-01T10:00:00\"}"), null)
                .andExpect(jsonPath("$.data").value(true));
        SysLogEntity saved = sysLogService.getOne(Wrappers.<SysLogEntity>query().lambda().eq(SysLogEntity::getTitle, title));
        assertThat(saved.getException()).isEqualTo("boom");
        // Group 1 resolves with its organization name; id 0 gives code 1.
        call(get("/group/1"), null).andExpect(jsonPath("$.data.organizationName").value("默认组织"));
        call(get("/group/0"), null).andExpect(jsonPath("$.code").value(1));
        // The batch lookup drops ids with no group, and an empty list gives an empty result.
        call(post("/group/getGroups").content("[1,0]"), null).andExpect(jsonPath("$.data.length()").value(1));
        call(post("/group/getGroups").content("[]"), null).andExpect(jsonPath("$.data.length()").value(0));
    }

    @Test
    void roleLeadersWalkUpTheParentChain() {
        // Three roles form a chain from top to middle to bottom.
        RoleEntity top = role(RoleEntity.ROLE_TREE_ROOT_ID);
        RoleEntity middle = role(top.getId());
        RoleEntity bottom = role(middle.getId());
        // Leaders come nearest first, middle then top; the top role has none.
        assertThat(roleService.findRoleLeaders(bottom.getId())).containsExactly(middle.getId(), top.getId());
        assertThat(roleService.findRoleLeaders(top.getId())).isEmpty();
    }

    @Test
    void roleWithoutMenusDropsCachedUserDetails() {
        String key = "role-menus-" + System.nanoTime();
        Cache users = cacheManager.getCache("user_details");
        // The cached key is not tied to the role, so its removal shows the whole cache is cleared.
        users.put(key, "details");
        RoleMenuVO menus = new RoleMenuVO();
        menus.setRoleId(role(RoleEntity.ROLE_TREE_ROOT_ID).getId());
        // A VO with only a role id and no menus still succeeds.
        assertThat(roleMenuService.updateRoleMenus(menus)).isTrue();
        assertThat(users.get(key)).isNull();
    }

    @Test
    void transferredOrganizationIsNotReadFromTheCache() throws Exception {
        long owner = smsUser(newPhone());
        OrganizationEntity organization = OrganizationEntity.builder().name("org" + System.nanoTime()).owner(owner).build();
        organizationService.save(organization);
        // This read comes before the transfer, so the later read checks that the owner change is
        // not hidden by an earlier result.
        assertThat(organizationService.findOrganizationById(organization.getId()).getOwner()).isEqualTo(owner);
        TransferOwnerModel transfer = new TransferOwnerModel();
        transfer.setId(organization.getId());
        transfer.setTargetUserId(1L);
        // transferOwner runs outside a request here, so the current owner is placed in the
        // security context directly.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                new LiankongUser(owner, null, null, "owner", "", true, true, true, true, Collections.emptyList()), null));
        try {
            assertThat(organizationService.transferOwner(transfer)).isTrue();
        } finally {
            // Cleared in finally so the principal does not carry into later tests on this thread.
            SecurityContextHolder.clearContext();
        }
        // The second read sees user 1 as the owner.
        assertThat(organizationService.findOrganizationById(organization.getId()).getOwner()).isEqualTo(1L);
    }

    /**
     * Saves a role of type 1 under the given parent with a unique code; save fills in the
     * generated id.
     */
    private RoleEntity role(Integer parentId) {
        RoleEntity role = RoleEntity.builder().name("r").code("ROLE_T" + System.nanoTime()).type(1).parentId(parentId).build();
        roleService.save(role);
        return role;
    }

    /**
     * The sms@phone social code registers the phone's user on first use and finds it after that;
     * returns its id.
     */
    private long smsUser(String phone) throws Exception {
        String body = call(get("/user/getUserInfoByUserSocialCode/sms@" + phone), null)
                .andExpect(jsonPath("$.data.user.phoneNumber").value(phone)).andReturn().getResponse().getContentAsString();
        return ((Number) JsonPath.read(body, "$.data.user.id")).longValue();
    }

    /**
     * Sets the JSON content type on every request, GET included, and adds the bearer header only
     * when a token is given.
     */
    private ResultActions call(MockHttpServletRequestBuilder request, String token) throws Exception {
        request.contentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        return mvc.perform(request);
    }

    /**
     * Issues a bearer token through TestTokens with the given id, name and authorities; passing
     * none gives a token without authorities.
     */
    private String token(Long userId, String username, String... authorities) {
        return TestTokens.issue(redis, userId, username, authorities);
    }

    /**
     * 139 followed by the last eight digits of nanoTime, zero-padded to 11 digits; a remainder of
     * 5000 gives 13900005000.
     */
    private static String newPhone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /**
     * Builds an SNS response: the stubs use code 0 for success and 1 for failure, with the given
     * data map.
     */
    private static Response<Map<String, Object>> response(int code, Map<String, Object> data) {
        Response<Map<String, Object>> response = new Response<>();
        response.setCode(code);
        response.setData(data);
        return response;
    }
}
