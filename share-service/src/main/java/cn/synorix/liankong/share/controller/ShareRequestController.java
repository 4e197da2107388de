/*
 * Exposes the share-request HTTP endpoints under /share/request; each one hands its path values or
 * request body to ShareRequestService and wraps the result with ResponseBuilder. The controller
 * keeps no state besides the injected service, so any order between steps (sending a code,
 * checking a reader code, creating a request, auditing it) is enforced in the service, not here.
 * Nothing is caught locally: exceptions from the service or from request validation reach
 * GlobalExceptionHandler, which turns them into Response bodies.
 */
package cn.synorix.liankong.share.controller;

import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.db.share.entity.ShareRequestEntity;
import cn.synorix.liankong.db.share.vo.ShareRequestVo;
import cn.synorix.liankong.share.model.RequestAuth;
import cn.synorix.liankong.share.model.ShareRequest;
import cn.synorix.liankong.share.model.ShareRequestQuick;
import cn.synorix.liankong.share.service.ShareRequestService;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.metadata.IPage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "share/request", tags = "分享申请")
@RequestMapping("/share/request")
@RestController
public class ShareRequestController {
	
	
	/**
	 * Only shareAudit writes to this logger; the other endpoints log nothing themselves.
	 */
	private static final Logger log = LoggerFactory.getLogger(ShareRequestController.class);
	
	/**
	 * The single collaborator; every endpoint below delegates all of its work to it.
	 */
	@Autowired
    private ShareRequestService shareRequestService;
	
    /**
     * Answers whether a share needs a subscription, using only the boolean from the service.
     */
    @SysLog("订阅检查")
    @ApiOperation(value = "订阅检查",notes = "订阅检查（是否需要订阅）",response = Response.class)
    @GetMapping("subscribeCheck/{shareId}")
    @Inner
    public Response subscribeCheck(@PathVariable Long shareId) {
    	boolean needSubscribe = shareRequestService.subscribeCheck(shareId);
    	// true means a subscription is needed and gives a plain ok; false gives an error-shaped
    	// reply saying no subscription is needed, so callers must read that failure as a normal
    	// answer.
    	if(needSubscribe) {
    		return ResponseBuilder.ok().build();
    	}else {
    		return ResponseBuilder.error("无需订阅").build();
    	}
    }
    @SysLog("提交订阅")
    @ApiOperation(value = "订阅申请", notes = "提交订阅请求，无需审核直接发送到授权服务", response = Response.class)
    @RequestMapping(value = "subscribe", method = RequestMethod.POST)
    @Inner
    public  Response subShareRequest(@Validated @RequestBody ShareRequest shareRequest) {
    	
    	// The reply is always a bare ok, so the service can only report failure by throwing.
    	shareRequestService.subShareRequest(shareRequest);
    	
    	return ResponseBuilder.ok().build();
    }
	
    //不使用内部调用
    @ApiOperation(value = "申请列表", notes = "查询当前拥有者的申请列表", response = Response.class)
	@RequestMapping(value = "list",method = RequestMethod.POST)
    public Response<Object> listPage(@RequestBody BaseForm baseForm){
    	
    	// Unlike most endpoints here this one carries no @Inner, and BaseForm is not validated, so
    	// paging values reach the service as sent.
    	IPage<ShareRequestVo> page = shareRequestService.listPage(baseForm);
		// page(...) shapes the reply for a page, whereas applyList passes its page to ok(...) as
		// plain data, so the two list endpoints can return different JSON layouts.
		return ResponseBuilder.page(page).build();
    }
    
    /**
     * The raw parameter map gets no bean validation.
     */
    @SysLog("发送申请码")
    @ApiOperation(value = "发送申请码", notes = "提交申请，发送短信验证码，授权目标设备发送短信阅读码+序号，非授权设备短信验证码，等待审核", response = Response.class)
    @PostMapping("code")
    @Inner
    public Response sendCode(@RequestBody Map<String,String> params) {
    	// The service builds the Response itself, so it decides the success or error code.
    	return shareRequestService.sendCode(params);
    }
    
    @ApiOperation(value="阅读码+序列号校验",notes="对短信验证码验证，是否有效",response=Response.class)
    @PostMapping("/reader/check")
    @Inner
	public Response readerCheck(@RequestBody Map<String,String> params) {
		// The URL the service returns becomes the data of an ok reply; a failed check can only
		// surface as an exception.
		String readerUrl = shareRequestService.readerCheck(params);
		return ResponseBuilder.ok(readerUrl).build();
	}
    
    @ApiOperation(value="提交申请",notes="无权限阅读，发起申请",response=Response.class)
    @PostMapping("create")
    @Inner
	public Response createRequest(@RequestBody Map<String,String> params) {
    	// As with sendCode, the service's own Response is returned unchanged.
    	return shareRequestService.createShareRequest(params);
	}
    
    /**
     * Combined with the class mapping, the path is /share/request/request/{requestId}/{state}; a
     * state segment that is not an integer fails type conversion before the method is entered.
     */
    @ApiOperation(value = "审核申请", notes = "对申请进行审批，通过或拒绝，通过会加入授权列表并短信通知目标", response = Response.class)
    @GetMapping("/request/{requestId}/{state}")
    public Response<Object> shareAudit(@PathVariable Long requestId, @PathVariable int state) {
    	
    	// Logged before the audit runs, so the request is recorded even if the audit throws.
    	log.info("授权审核信息:requestId=[{}],state=[{}]", requestId, state);
    	
    	shareRequestService.shareRequestAudit(requestId, state);

        return ResponseBuilder.ok().build();
    }
    
    @SysLog("扫码授权")
    @ApiOperation(value="扫码审核",notes="提交申请，直接面对面扫码快速审核",response=Response.class)
    @RequestMapping(value = "policy",method = RequestMethod.POST)
    public  Response quickShareRequest(@Validated @RequestBody ShareRequestQuick shareRequestQuick) {
    	
    	shareRequestService.quickShareRequest(shareRequestQuick);
    	
    	return ResponseBuilder.ok().build();
    }
    
    @SysLog("请求授权")
    @ApiOperation(value="请求授权",notes="查看用户空间下的文档，进行请求授权",response=Response.class)
    @RequestMapping(value = "document/apply",method = RequestMethod.POST)
    public  Response documentApply(@Validated @RequestBody RequestAuth requestAuth) {
    	
    	// Any refusal must come from the service as an exception, because the reply below is
    	// fixed.
    	shareRequestService.documentApply(requestAuth);
    	
    	return ResponseBuilder.ok().build();
    }
    
    @SysLog("我的请求授权列表")
    @ApiOperation(value="我的请求授权",notes="查看进行请求授权",response=Response.class)
    @RequestMapping(value = "apply/list",method = RequestMethod.POST)
    public  Response applyList(@RequestBody BaseForm baseForm) {
    	
    	// The entity page goes to the client as the data of an ok reply.
    	IPage<ShareRequestEntity> iPage = shareRequestService.applyList(baseForm);
    	
    	return ResponseBuilder.ok(iPage).build();
    }

}
