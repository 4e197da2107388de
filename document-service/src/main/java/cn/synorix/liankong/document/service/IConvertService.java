/*
 * Service over convert records: pages the caller's conversions, hands a file to the OFD converter
 * matched by suffix, and counts a user's successful and failed conversions. In the shown
 * implementation convertOFD returns 0 on success and 1 on failure.
 */
package cn.synorix.liankong.document.service;

import cn.synorix.liankong.api.document.form.ConvertSearchForm;
import cn.synorix.liankong.db.document.dto.ConvertDto;
import cn.synorix.liankong.db.document.dto.StatisticsConvertDTO;
import cn.synorix.liankong.db.document.entity.ConvertEntity;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

/**
 * 格式转换业务
 */
public interface IConvertService extends IService<ConvertEntity> {



    IPage<ConvertDto> pages(ConvertSearchForm convertSearchForm);
    // 转换ofd
    int convertOFD(String sourceFile, String convertFile, String suffix);

    StatisticsConvertDTO statisticsUserConvert(Long userId);
}
