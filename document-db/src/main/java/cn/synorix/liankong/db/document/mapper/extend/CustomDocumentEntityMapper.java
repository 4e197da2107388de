/*
 * Extends the document mapper with a query for a user's quick-access folders, so one bean offers
 * both the inherited and the added queries.
 */
package cn.synorix.liankong.db.document.mapper.extend;

import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.mapper.DocumentEntityMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.context.annotation.Primary;

/**
 * Spring picks this bean when a DocumentEntityMapper is injected and several candidates match.
 */
@Primary
public interface CustomDocumentEntityMapper extends DocumentEntityMapper  {
    /**
     * The primitive long means callers cannot pass a null user id.
     */
    List<DocumentEntity> queryQuickFolder(@Param("userId")long userId);
}
