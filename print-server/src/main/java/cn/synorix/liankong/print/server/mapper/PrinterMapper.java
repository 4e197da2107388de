/*
 * MyBatis-Plus mapper for PrinterEntity; every query comes from BaseMapper.
 */
package cn.synorix.liankong.print.server.mapper;

import cn.synorix.liankong.print.server.entity.PrinterEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface PrinterMapper extends BaseMapper<PrinterEntity> {

}
