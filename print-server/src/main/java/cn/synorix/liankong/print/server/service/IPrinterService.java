/*
 * Service contract for printer rows. It adds listing, adding, updating and deleting by id on top
 * of the generic IService operations, each acting on PrinterEntity.
 */
package cn.synorix.liankong.print.server.service;

import cn.synorix.liankong.print.server.entity.PrinterEntity;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface IPrinterService extends IService<PrinterEntity> {

    List<PrinterEntity> getPrinterList();

    void addPrinter(PrinterEntity printerEntity);

    void updatePrinter(PrinterEntity printerEntity);

    void deletePrinter(Long id);
}
