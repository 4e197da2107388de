/*
 * Imports an OFD file from a disk path into the "db2" data source and then runs the mapper's
 * analysis on it. The new id is returned only when that analysis reports success.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.db.document.entity.OfdDocumentEntity;
import cn.synorix.liankong.db.document.ofd.mapper.OfdDocumentMapper;
import cn.synorix.liankong.document.service.IOfdDocumentService;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
@DS("db2")
public class OfdDocumentServiceImpl extends ServiceImpl<OfdDocumentMapper, OfdDocumentEntity> implements IOfdDocumentService {
    @Override
    public Long importOfdToDBService(String path){
        Long id = getBaseMapper().importOfdToDBService(path);
        if(id != null){
            String analyzeResult  = getBaseMapper().analyzeOfd(id);
            // Only the exact result "t" counts as success; any other result, or a null id from the
            // import, yields null.
            if(analyzeResult.equals("t"))
                return id;
        }
        return null;
    }
}
