/*
 * Spring service for printer rows. Each IPrinterService method forwards to the inherited
 * MyBatis-Plus ServiceImpl method over PrinterMapper, so the list returns every row unfiltered,
 * and paging goes through the inherited page method.
 */
package cn.synorix.liankong.print.server.service.impl;

import cn.synorix.liankong.print.server.entity.PrinterEntity;
import cn.synorix.liankong.print.server.mapper.PrinterMapper;
import cn.synorix.liankong.print.server.service.IPrinterService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PrinterServiceImpl extends ServiceImpl<PrinterMapper, PrinterEntity> implements IPrinterService {

    @Override
    public List<PrinterEntity> getPrinterList() {
        return list();
    }

    @Override
    public void addPrinter(PrinterEntity printerEntity) {
        save(printerEntity);
    }

    @Override
    public void updatePrinter(PrinterEntity printerEntity) {
        // updateById selects the row by the entity's id, so that id must be set.
        updateById(printerEntity);
    }

    @Override
    public void deletePrinter(Long id) {
        removeById(id);
    }
}
