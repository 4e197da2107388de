package cn.synorix.liankong.policy.conf;

import cn.synorix.liankong.policy.types.EnumServerType;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The platform this service runs for, from policy.server-type.name (LK or PHR).
 */
@Data
@Component
@ConfigurationProperties(prefix = "policy.server-type")
public class ConfigServerType {

    private EnumServerType name;
}
