/*
 * Maps a row of folder_quick through MyBatis-Plus, linking a user id to a folder id; Lombok
 * generates the chaining accessors.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * A user's shortcut to a folder. Setters chain.
 */
@Data
@TableName("folder_quick")
@Accessors(chain = true)
public class FolderQuickEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long folderId;

    private Long userId;

}
