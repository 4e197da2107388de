/*
 * Exposes the sharing features under /share: creating shares, paging the shares a user made or
 * received, managing authorization targets keyed either by share id or by resource id,
 * face-to-face sharing by QR ticket, share chains, and reading through a ticket. Apart from the
 * two ticketValid endpoints, each handler passes its path or body values straight to ShareService
 * and wraps the result with ResponseBuilder. The ticketValid endpoints call ReaderRestAPI instead,
 * relaying its permission data or streaming its file back to the caller. quickShareBefore turns
 * document ids into a ticket string, and the scan, read, user-management and close endpoints take
 * a ticket in their path.
 */
package cn.synorix.liankong.share.controller;

import cn.synorix.liankong.api.reader.client.ReaderRestAPI;
import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.db.share.vo.ShareVo;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.share.model.Share;
import cn.synorix.liankong.share.model.ShareChain;
import cn.synorix.liankong.share.model.ShareModel;
import cn.synorix.liankong.share.model.ShareQuickAfter;
import cn.synorix.liankong.share.service.ShareService;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.metadata.IPage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.util.StreamUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分享
 */
@Api(value = "share",tags = "分享管理")
@RequestMapping("/share")
@RestController
public class ShareController {
    private static final Logger log = LoggerFactory.getLogger(ShareController.class);

    /**
     * Holds all sharing logic; handlers here only bind request data and shape the response.
     */
    @Autowired
    private ShareService shareService;

    /**
     * Feign client for the reader service, used only by shareTicketValid and shareTicketFile.
     */
    @Autowired
    private ReaderRestAPI readerRestAPI;

    /********************************************************分享基本操作********************************************************/

    /**
     * 保存文档的分享信息，含发起人，分享的权限和分享的目标对象
     */
    @SysLog("创建分享")
    @ApiOperation(value = "分享创建",notes = "保存文档的分享信息，含发起人，分享的权限和分享的目标对象",response = Response.class)
    @PostMapping("/addShare")
    public Response<Object> addShare(@Validated @RequestBody Share share){
        // The service returns the short url of the new share, which becomes the data of the ok
        // response.
        String urlShort = shareService.addShare(share);
        // The service reports a failure by an exception; a null short url would still become an
        // error response rather than an ok one with no data.
        if(urlShort != null){
            return ResponseBuilder.ok(urlShort).build();
        }
        return ResponseBuilder.error("create share fail.").build();
    }

    /**
     * 分页查询由我分享出去的分享信息
     * @param query 查询条件
     * @return 分页数据
     */
    @ApiOperation(value = "查询分享-我的分享",notes = "分页查询我的分享列表",response = Response.class)
    @PostMapping("/queryShareWithMe")
    public Response<List<ShareVo>> queryShareWithMe(@RequestBody BaseForm query){
        // The service applies the paging and filters carried in the BaseForm; ResponseBuilder.page
        // turns the IPage into the response.
        IPage<ShareVo> page = shareService.queryShareWithMe(query);
        return ResponseBuilder.page(page).build();
    }

    /**
     * 查询分享给我的分享列表
     * @param query 查询参数
     * @return 分享列表
     */
    @ApiOperation(value = "查询分享-分享给我",notes = "分页查找分享给我的文档",response = Response.class)
    @PostMapping("/queryShareToMe")
    public Response<List<ShareVo>> queryShareToMe(@RequestBody BaseForm query){
        // Same shape as queryShareWithMe, but the service selects shares whose targets include the
        // caller.
        IPage<ShareVo> page = shareService.queryShareToMe(query);
        return ResponseBuilder.page(page).build();
    }

    /**
     * Takes the share's short url from the path and returns the ShareModel, which includes the
     * shared resource details.
     */
    @ApiOperation(value = "根据url查询分享信息",notes = "根据url查找分享信息（包含资源详情）",response = Response.class)
    @GetMapping("{url}/detail")
    @Inner
    public Response<Object> getShareDetail(@PathVariable("url")String urlShort){
        ShareModel shareModel = shareService.getShareDetail(urlShort);
        return ResponseBuilder.ok(shareModel).build();
    }

    /********************************************************授权相关*************************************************************/
    /**
     * 查询某授权下的目标列表
     * @param baseForm 查询条件
     */
    @ApiOperation(value = "分页查询授权目标表",notes = "分页查询授权目标表",response = Response.class)
    @PostMapping("{shareId}/list/targets")
    public Response<List<Target>> targetList(@PathVariable("shareId")Long shareId, @RequestBody BaseForm baseForm){
        // Targets of one share, keyed by share id; shareTargetList below does the same keyed by
        // resource id. The result is a plain list sent through ok, not a page.
        List<Target> targets = shareService.targetList(shareId,baseForm);
        return ResponseBuilder.ok(targets).build();
    }
    /**
     * 添加授权目标
     * @param targets 授权目标
     */
    @SysLog("添加分享目标")
    @ApiOperation(value = "添加授权目标",notes = "添加用户到指定分享下的授权目标列表",response = Response.class)
    @PostMapping("{shareId}/add/targets")
    public Response<Object> targetAdd(@PathVariable("shareId")Long shareId, @Validated @RequestBody List<Target> targets){
        // The response carries no data, so a failure reaches the caller only as an exception
        // raised by the service.
        shareService.targetAdd(shareId,targets);
        return ResponseBuilder.ok().build();
    }

    /**
     * 删除授权目标
     * @param targets 授权目标
     */
    @SysLog("删除分享目标")
    @ApiOperation(value = "删除授权目标",notes = "将目标从指定资源授权列表中删除（可携带权限信息）",response = Response.class)
    @PostMapping("{shareId}/remove/targets")
    public Response<Object> targetRemove(@PathVariable("shareId")Long shareId, @Validated @RequestBody List<Target> targets){
        // Removal by share id uses POST, while the resource-keyed removal below uses DELETE with a
        // JSON body.
        shareService.targetRemove(shareId,targets);
        return ResponseBuilder.ok().build();
    }


    /**
     * 分页查询获取指定资源下的授权对象列表
     * @param baseForm 查询条件
     */
    @ApiOperation(value = "查询目标列表",notes = "分页查询指定资源下授权目标列表",response = Response.class)
    @PostMapping("query/target/{resourceId}")
    public Response<List<Target>> shareTargetList(@PathVariable("resourceId") Long resourceId,@RequestBody BaseForm baseForm){
        // Resource-keyed counterpart of targetList, using the resource id from the path.
        List<Target> targets = shareService.shareTargetList(resourceId,baseForm);
        return ResponseBuilder.ok(targets).build();
    }

    /**
     * 添加目标到指定资源授权列表
     * @param targets 目标列表
     */
    @SysLog("添加分享目标")
    @ApiOperation(value = "添加授权目标",notes = "将目标添加到指定资源授权列表中（可携带权限信息）",response = Response.class)
    @PostMapping("add/target/{resourceId}")
    public Response<Object> shareTargetAdd(@PathVariable("resourceId")Long resourceId,@Validated @RequestBody List<Target> targets){
        shareService.shareTargetAdd(resourceId,targets);
        return ResponseBuilder.ok().build();
    }

    /**
     * 删除目标从指定资源授权列表
     * @param targets 目标列表
     */
    @SysLog("删除分享目标")
    @ApiOperation(value = "删除授权目标",notes = "将目标从指定资源授权列表中删除（可携带权限信息）",response = Response.class)
    @DeleteMapping("delete/target/{resourceId}")
    public Response<Object> shareTargetRemove(@PathVariable("resourceId")Long resourceId,@Validated @RequestBody List<Target> targets){
        // Callers must send the target list as the body of the DELETE request.
        shareService.shareTargetRemove(resourceId,targets);
        return ResponseBuilder.ok().build();
    }


    /****************************************************二维码分享*********************************************************************/
    /**
     * 扫码分享前置
     */
    @ApiOperation(value = "扫码分享前置",notes = "快速分享，面对面分享场景，拥有者选择资源无需配置直接生成分享二维码，目标扫码解析获取阅读权限",response = Response.class)
    @RequestMapping(value = "quickShareBefore",method = RequestMethod.POST)
    public Response<Object> quickShareBefore(@Validated @RequestBody Long[] docIds){
        // Per the endpoint notes, the returned ticket is what the owner's QR code carries; no
        // targets or permissions are configured at this step.
        String shareTicket = shareService.quickShareBefore(docIds);
        return ResponseBuilder.ok(shareTicket).build();
    }

    /**
     * 扫码分享后置
     * @param share 分享模型
     * @return code
     */
    @ApiOperation(value = "扫码分享后置",notes = "快速分享，面对面扫目标设备二维码，选择资源生成分享，推送通知到目标设备",response = Response.class)
    @RequestMapping(value = "quickShareAfter",method = RequestMethod.POST)
    @Inner
    public Response<Object> quickShareAfter(@Validated @RequestBody ShareQuickAfter share){
        // Per the endpoint notes, the owner scans the target device's code and selects resources;
        // the service creates the share and pushes a notice to that device, and its returned code
        // is the response data.
        String code = shareService.quickShareAfter(share);
        return ResponseBuilder.ok(code).build();
    }

    @ApiOperation(value = "扫分享二维码解析",notes = "扫描分享二维码获取资源列表",response = Response.class)
    @GetMapping("/scanTicket/{ticket}")
    @Inner
    public Response<Object> scanShareTicket(@PathVariable String ticket){
        // Resolves a scanned ticket to the ids of the documents shared under it.
        List<Long> docIds = shareService.scanShareCode(ticket);
        return ResponseBuilder.ok(docIds).build();
    }

    @ApiOperation(value = "关闭二维码分享",notes = "主动关闭二位消息",response = Response.class)
    @GetMapping("/close/{ticket}")
    public Response<Object> closeShareTicket(@PathVariable String ticket){
        // Closes the ticket through the service; the response carries no data.
        shareService.closeShareTicket(ticket);
        return ResponseBuilder.ok().build();
    }

    /**
     * 扫码分享阅读
     * @param ticket 登录跳转码
     * @param docId 资源ID
     * @return 链接URL
     */
    @Inner
    @ApiOperation(value = "扫分享二维码阅读" ,notes = "扫描分享二维码获取资源，选择资源打开阅读",response = Response.class)
    @PostMapping("/scanTicket/{ticket}/reader/{docId}")
    public Response<Object> scanToRead(@PathVariable("ticket") String ticket, @PathVariable("docId") Long docId){
        // Returns the reader link for one document, chosen by docId, among those shared under the
        // ticket.
        String readerUrl = shareService.scanToRead(ticket,docId);
        return ResponseBuilder.ok(readerUrl).build();
    }

    /**
     * 查询指定ticket 下的用户(申请阅读的用户)
     * @param ticket 二维码
     * @return 用户列表
     */
    @ApiOperation(value = "分享二维码管理（获取扫码用户）", notes = "分享二维码管理（获取扫码用户）",response = Response.class)
    @GetMapping("{ticket}/user")
    public Response<Object> getTicketUser(@PathVariable("ticket")String ticket){
        // User ids come back as a set, so a user who scanned more than once appears once.
        Set<Long> users = shareService.getTicketUser(ticket);
        return ResponseBuilder.ok(users).build();
    }

    /**
     * 剔除ticket下的用户
     * @param ticket 二维码
     * @param users 用户列表
     */
    @ApiOperation(value = "分享二维码管理（剔除扫码用户）", notes = "分享二维码管理（剔除扫码用户）",response = Response.class)
    @DeleteMapping("{ticket}/user")
    public Response<Object> deleteTicketUser(@PathVariable("ticket") String ticket,@RequestBody List<Long> users){
        // The user ids to drop are read from the body of the DELETE request.
        shareService.deleteTicketUser(ticket,users);
        return ResponseBuilder.ok().build();
    }


    /********************************************************分享基本操作********************************************************/
    /**
     * 删除分享
     * @param shareId 分享主键
     */
    @ApiOperation(value = "删除分享", notes = "根据分享id删除分享记录", response = Response.class)
    @DeleteMapping("{id}")
    public Response shareDelete(@PathVariable("id") Long shareId){
        // Deletes the share record by its id and returns an empty ok response.
        shareService.deleteShare(shareId);
        return ResponseBuilder.ok().build();
    }

    @ApiOperation(value = "查询授权链",notes = "根据给定的第一个授权链的分享id，查找出以该分享为起点之后的分享树",response = Response.class)
    @RequestMapping(value = "/shareChain",method = {RequestMethod.GET,RequestMethod.POST})
    public Response<ShareChain> shareChain(Long startId){
        ShareChain chain = shareService.shareChain(startId);
        return ResponseBuilder.ok(chain).build();
    }

    @ApiOperation(value = "查询授权链",notes = "根据文档ID查询分享链",response = Response.class)
    @RequestMapping(value = "/chain/document/{documentId}",method = RequestMethod.GET)
    public Response<ShareChain> shareChainListByDocument(@PathVariable("documentId") Long documentId){
        // Builds the share chain starting from the document id instead of from a share id.
        ShareChain shareChain = shareService.shareChainByDocument(documentId);
        return ResponseBuilder.ok(shareChain).build();
    }
    /********************************************************分享访问********************************************************/
    /**
     * 令牌验证，返回阅读器中该令牌携带的权限数据
     * @param ticket 令牌
     */
    @ApiOperation(value = "令牌验证",notes = "校验ticket令牌是否有效，并返回ticket对应的权限数据",response = Response.class)
    @GetMapping("/ticketValid/{ticket}")
    public Response<Object> shareTicketValid(@PathVariable String ticket){
        // The reader service's permission data for the ticket is relayed unchanged as the ok data.
        return ResponseBuilder.ok(readerRestAPI.permission(ticket)).build();
    }

    /**
     * 获取文件，转发阅读器返回的文件
     * @param ticket 令牌
     */
    @ApiOperation(value = "获取文件",notes = "获取查看文件",response = Response.class)
    @GetMapping("/ticketValid/{ticket}/file")
    public void shareTicketFile(@PathVariable("ticket") String ticket, HttpServletResponse response) throws IOException {
        // try-with-resources closes the Feign response, which also closes its body stream, because
        // StreamUtils.copy leaves the streams open.
        try (feign.Response file = readerRestAPI.openPDF(ticket)) {
            // Only Content-Type and Content-Disposition are copied from the reader's reply; other
            // headers such as Content-Length are not forwarded. The headers must be set before the
            // body is copied, because once output is committed later header changes have no
            // effect.
            for (String name : new String[]{HttpHeaders.CONTENT_TYPE, HttpHeaders.CONTENT_DISPOSITION}) {
                file.headers().getOrDefault(name, Collections.emptyList()).forEach(value -> response.setHeader(name, value));
            }
            // Streams the reader's file body straight to the client without holding the whole file
            // in memory.
            StreamUtils.copy(file.body().asInputStream(), response.getOutputStream());
        }
    }
    /**
     * 多级授权
     * @param share 分享模型
     */
    @SysLog("多级授权")
    @ApiOperation(value = "多级授权",notes = "对现有分享进行二次分享授权配置",response = Response.class)
    @PostMapping("/multiShare")
    public Response<Object> addMultiShare(@Validated @RequestBody Share share){
        // Adds a second-level share on top of an existing share, and returns the url the service
        // produces for it.
        String url = shareService.addMultiShare(share);
        return ResponseBuilder.ok(url).build();
    }

    /**
     * 阅读
     * @return 阅读地址
     */
    @SysLog("阅读资源")
    @ApiOperation(value = "阅读",notes = "选择资源打开阅读",response = Response.class)
    @PostMapping("/reader/url")
    @Inner
    public Response<String> readerUrl(@RequestBody Map<String,Long> map){
        // Values are read from a JSON object by key; a missing key yields null, and that null is
        // passed to the service as is.
        Long shareId = map.get("shareId");
        Long documentId = map.get("documentId");
        Long documentRootId = map.get("documentRootId");
        String accessUrl = shareService.readerUrl(shareId,documentId,documentRootId);
        return ResponseBuilder.ok(accessUrl).build();
    }
}
