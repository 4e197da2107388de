/*
 * Builds a MyBatis-Plus query by adding an equality condition for each non-null entity field that
 * the properties map to a column name.
 */
package cn.synorix.liankong.document.context;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.Properties;

import org.springframework.util.StringUtils;

public class QueryWrapperBuilder<T> {
    public QueryWrapper<T> build(T entity, QueryWrapper<T> queryWrapper, Properties properties) {
        // Only fields declared on the runtime class itself are read; inherited fields are ignored.
        Field[] fields = entity.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                String columnName = properties.getProperty(field.getName());
                if (StringUtils.isEmpty(columnName)) {
                    continue;
                }
                // For example, with docName=doc_name in the properties and docName "a" on the
                // entity, this adds doc_name = 'a'. A null value adds nothing.
                Object value = field.get(entity);
                if (Objects.nonNull(value)) {
                    queryWrapper.eq(properties.getProperty(field.getName()), value);
                }
            } catch (IllegalAccessException e) {
            }
        }
        return queryWrapper;
    }
}
