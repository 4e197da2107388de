/*
 * Declares the MyBatis data access for documents: BaseMapper gives row CRUD, and the added queries
 * search documents by user or group, and page or count the documents a user shares.
 */
package cn.synorix.liankong.db.document.mapper;

import cn.synorix.liankong.db.document.dto.SearchDocumentDto;
import cn.synorix.liankong.db.document.entity.DocumentEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 文档表 Mapper 接口
 * </p>
 *
 * 
 */
public interface DocumentEntityMapper extends BaseMapper<DocumentEntity> {
  List<SearchDocumentDto> searchUserGroupDocument(@Param("miji")String miji,@Param("groupIdS")String groupIdS);
  /**
   * Returns every matching row as one unpaged list.
   */
  List<SearchDocumentDto> searchUserDocument(@Param("userId")Long userId);
    /**
     * 获取用户分享的文档
     * @param userId  用户id
     */
  IPage<DocumentEntity> searchUserShareDocument(IPage<DocumentEntity> iPage, @Param("userId")Long userId,@Param("name")String name);

  /**
   * Takes the same user id as the shared-document page query, but not its name filter.
   */
  int getUserShareDocumentCount(@Param("userId")Long userId);

}
