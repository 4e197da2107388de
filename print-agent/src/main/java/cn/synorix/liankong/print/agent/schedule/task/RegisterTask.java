/*
 * Task that performs agent registration through RegisterService. It is wrapped by TaskTemplate's
 * logging, and its parameter is ignored.
 */
package cn.synorix.liankong.print.agent.schedule.task;

import cn.synorix.liankong.print.agent.service.RegisterService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RegisterTask extends TaskTemplate {

    @Autowired
    RegisterService registerService;

    @Override
    protected void doExecute(Object object) {
        registerService.toRegister();
    }
}
