/*
 * Handles printer CRUD and two ways to print: a direct print limited to admins, and an apply,
 * approve, then print workflow stored as ApproveEntity rows. An applicant files a request with
 * status 0, the named approver sets its status, and once the status is 2 the applicant may print.
 * That final step passes the request's printer and document ids to IAgentService.print. The
 * current user is read from SecurityUtils on each call, so identity never comes from the request
 * body.
 */
package cn.synorix.liankong.print.server.controller;

import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.print.server.entity.ApproveEntity;
import cn.synorix.liankong.print.server.entity.PrinterEntity;
import cn.synorix.liankong.print.server.service.IAgentService;
import cn.synorix.liankong.print.server.service.IApproveService;
import cn.synorix.liankong.print.server.service.IPrinterService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/printer")
public class PrinterController {

    @Autowired
    private IPrinterService printerService;
    @Autowired
    private IAgentService agentService;
    @Autowired
    private IApproveService approveService;

    @GetMapping
    public Response<Object> getPrinterList() {
        List<PrinterEntity> printerList = printerService.getPrinterList();
        return ResponseBuilder.ok(printerList).build();
    }

    @PostMapping
    public Response<Object> addPrinter(@RequestBody PrinterEntity printerEntity) {
        printerService.addPrinter(printerEntity);
        return ResponseBuilder.ok().build();
    }

    @PutMapping
    public Response<Object> updatePrinter(@RequestBody PrinterEntity printerEntity) {
        printerService.updatePrinter(printerEntity);
        return ResponseBuilder.ok().build();
    }

    @DeleteMapping("/{id}")
    public Response<Object> deletePrinter(@PathVariable("id") Long id) {
        printerService.deletePrinter(id);
        return ResponseBuilder.ok().build();
    }

    @PostMapping("/{id}/print")
    public Response<Object> print(@PathVariable("id") Long id, String filePath) {
        // 不经审批的直接打印只限管理员，其他用户走申请、审批流程
        if (!SecurityUtils.getRoleNames().contains("ROLE_ADMIN")) {
            return ResponseBuilder.error("仅管理员可直接打印").build();
        }
        agentService.print(id, filePath);
        return ResponseBuilder.ok().build();
    }

    @PostMapping("/apply/print")
    public Response<Object> applyPrint(@RequestBody ApproveEntity approveEntity) {
        // Applicant, apply time and status are set on the server and overwrite anything the client
        // sent in those fields. The approver, printer and document come from the body as posted.
        approveEntity.setApplicant(SecurityUtils.getUser().getId());
        approveEntity.setApplyTime(LocalDateTime.now());
        approveEntity.setStatus(0);
        approveService.save(approveEntity);
        return ResponseBuilder.ok().build();
    }

    @GetMapping("/apply/list/applicant")
    public Response<Object> applyListForApplicant() {
        LambdaQueryWrapper<ApproveEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Returns only requests the current user filed. The method below applies the same filter
        // to the approver column.
        queryWrapper.eq(ApproveEntity::getApplicant, SecurityUtils.getUser().getId());
        List<ApproveEntity> list = approveService.list(queryWrapper);
        return ResponseBuilder.ok(list).build();
    }

    @GetMapping("/apply/list/approver")
    public Response<Object> applyListForApprover() {
        LambdaQueryWrapper<ApproveEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ApproveEntity::getApprover, SecurityUtils.getUser().getId());
        List<ApproveEntity> list = approveService.list(queryWrapper);
        return ResponseBuilder.ok(list).build();
    }

    @PostMapping("/approve")
    public Response<Object> approve(Long applyId, Integer status) {
        Long userId = SecurityUtils.getUser().getId();
        ApproveEntity applied = approveService.getById(applyId);
        // 只有申请指定的审批人能审批，申请人不能审批自己的申请
        if (applied == null || !userId.equals(applied.getApprover()) || userId.equals(applied.getApplicant())) {
            return ResponseBuilder.error("不是该申请的审批人，不能审批").build();
        }
        // The entity carries only id, status, approver and approval time. Under MyBatis-Plus's
        // default not-null update strategy, updateById leaves applicant, printer and document
        // untouched.
        ApproveEntity approveEntity = ApproveEntity.builder()
                .id(applyId)
                .status(status)
                .approver(SecurityUtils.getUser().getId())
                .approvalTime(LocalDateTime.now())
                .build();
        approveService.updateById(approveEntity);
        return ResponseBuilder.ok().build();
    }

    @PostMapping("/print")
    public Response<Object> print(Long applyId) {
        ApproveEntity approveEntity = approveService.getById(applyId);
        // 状态 2 表示审批通过
        if (approveEntity == null || !Integer.valueOf(2).equals(approveEntity.getStatus())){
            return ResponseBuilder.error("审批未通过，不能打印").build();
        }
        // Only the user who filed the request may print it, even after approval.
        if (!SecurityUtils.getUser().getId().equals(approveEntity.getApplicant())) {
            return ResponseBuilder.error("不是该申请的申请人，不能打印").build();
        }
        // The document id fills the same argument that the admin path fills with filePath.
        agentService.print(approveEntity.getPrinterId(), approveEntity.getDocumentId());
        return ResponseBuilder.ok().build();
    }
}
