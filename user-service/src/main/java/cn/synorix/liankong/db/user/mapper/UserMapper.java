/*
 * MyBatis-Plus mapper for user rows, with one annotated query that reads a single user straight
 * into a view object.
 */
package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.user.vo.UserVO;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 用户表 Mapper 接口
 * </p>
 */
public interface UserMapper extends BaseMapper<UserEntity> {

    /**
     * Lists its columns one by one, so the password and salt never reach the view; MyBatis returns
     * null when no row has the id.
     */
    @Select("select id, login_name, name, sex, face_url, phone_number, email_address, locked, create_date"
            + " from sys_user where id = #{userId}")
    UserVO findUserVoByUserId(@Param("userId") Long userId);
}
