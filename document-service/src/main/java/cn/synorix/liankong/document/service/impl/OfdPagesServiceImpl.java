/*
 * Generic MyBatis-Plus CRUD service for OFD page rows, with every call routed to the "db2" data
 * source by @DS; it adds no methods of its own.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.db.document.entity.OfdPagesEntity;
import cn.synorix.liankong.db.document.ofd.mapper.OfdPagesMapper;
import cn.synorix.liankong.document.service.IOfdPagesService;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
@DS("db2")
public class OfdPagesServiceImpl extends ServiceImpl<OfdPagesMapper, OfdPagesEntity> implements IOfdPagesService {

}
