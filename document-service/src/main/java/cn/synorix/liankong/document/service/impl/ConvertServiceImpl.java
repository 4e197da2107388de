/*
 * Implements the convert service on the convert mapper: paging and statistics are mapper queries
 * scoped to a user id, while conversion is handed to whichever strategy the factory returns for
 * the suffix. Return codes follow the strategies, 0 for success and 1 for failure, and the
 * no-converter case also gives 1.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.api.document.form.ConvertSearchForm;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.document.dto.ConvertDto;
import cn.synorix.liankong.db.document.dto.StatisticsConvertDTO;
import cn.synorix.liankong.db.document.entity.ConvertEntity;
import cn.synorix.liankong.db.document.mapper.ConvertMapper;
import cn.synorix.liankong.document.service.ConvertStrategy;
import cn.synorix.liankong.document.service.IConvertService;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ofd格式转换服务
 */
@Service
public class ConvertServiceImpl extends ServiceImpl<ConvertMapper,  ConvertEntity> implements  IConvertService {
    private static final Logger log = LoggerFactory.getLogger(ConvertServiceImpl.class);

    @Autowired
    private ConvertOFDFactory convertOFDFactory;

    @Override
    public IPage<ConvertDto> pages(ConvertSearchForm convertSearchForm) {

        // 获取用户id
        Long userId = SecurityUtils.getUser().getId();

        String convertName = convertSearchForm.getConvertName();
        Integer pageNum = convertSearchForm.getPageNum();
        Integer pageSize = convertSearchForm.getPageSize();

        Integer state = convertSearchForm.getState();

        // Page number and size come straight from the form; the mapper fills this page with the
        // current user's rows, filtered by name and state.
        IPage<ConvertDto> params = new Page<>(pageNum, pageSize);

        return baseMapper.selectUserConvertList(params, userId, convertName, state);
    }

    @Override
    public int convertOFD(String source, String convert,String suffix) {
        ConvertStrategy supportConvert = convertOFDFactory.getSupportConvert(suffix);
        if (supportConvert != null) {
            return supportConvert.convertFiletToOFD(source,convert);
        }else {
            log.error("文件格式不是支持转换");
            // A missing converter yields the same 1 a converter returns on error, so callers
            // cannot tell the two cases apart from the code alone.
            return 1;
        }
    }

    @Override
    public StatisticsConvertDTO statisticsUserConvert(Long userId) {
        int total=baseMapper.selectUserConvertStatistics(userId,null);
        int failedCount=baseMapper.selectUserConvertStatistics(userId,ConvertEntity.FAILED_STATUS);
        // A null state counts every record, so anything not in failed status counts as success;
        // e.g. 10 in total with 3 failed gives 7.
        int successCount=total-failedCount;
        return StatisticsConvertDTO.builder().failedRecord(failedCount).successRecord(successCount).totalRecord(total).build();
    }
}
