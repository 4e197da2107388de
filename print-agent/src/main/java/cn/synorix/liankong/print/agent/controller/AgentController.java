/*
 * Exposes the agent's local printers over HTTP. It lists printer names and sends one file to a
 * named printer. Both endpoints delegate to PrinterUtils, and both wrap their results in the
 * shared Response envelope.
 */
package cn.synorix.liankong.print.agent.controller;

import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.print.agent.print.PrinterUtils;
import cn.synorix.liankong.print.model.print.PrintInfo;
import cn.synorix.liankong.print.model.print.PrinterInfo;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/agent")
@Inner
public class AgentController {

    @GetMapping("/printers")
    public Response<List<PrinterInfo>> printers() {
        List<PrinterInfo> printerList = new ArrayList<>();
        List<String> printNames = PrinterUtils.getAllPrinters();
        // Each PrinterInfo carries only the printer name. If no print services are found, the
        // endpoint returns an empty list rather than an error.
        printNames.stream().forEach(p -> {
            PrinterInfo printer = PrinterInfo.builder().name(p).build();
            printerList.add(printer);
        });
        return ResponseBuilder.ok(printerList).build();
    }

    @PostMapping("/print")
    public Response<Object> print(@RequestBody PrintInfo printInfo) {
        try {
            PrinterUtils.print(printInfo.getPrinterName(), printInfo.getFilePath());
            return ResponseBuilder.ok().build();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure becomes an error response carrying the exception message, not an HTTP
            // error. This covers an unknown printer (IllegalStateException), an unreadable file or
            // URL, and a rejected print job.
            return ResponseBuilder.error(e.getMessage()).build();
        }
    }

}
