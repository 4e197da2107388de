/*
 * Picks the converter for a suffix by scanning every injected ConvertStrategy bean in list order
 * and returning the first whose isSupport accepts it, or null when none does, so callers must
 * handle null.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.document.service.ConvertStrategy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *  获取一种支持类型的格式装换类
 */
@Component
public class ConvertOFDFactory {
    @Autowired
    List<ConvertStrategy> convertStrategyList;
    public ConvertStrategy getSupportConvert(String fileType){
        for (ConvertStrategy convertStrategy : convertStrategyList) {
            if (convertStrategy.isSupport(fileType)) {
                return convertStrategy;
            }
        }
        return null;
    }
}
