/*
 * On the first context refresh, starts one background thread that reloads subsystem permissions
 * right away and then every ten minutes. Each run looks up SubSystemPermissionHandler from the
 * context and calls init. A run is skipped while the context is inactive or stopped. The executor
 * is shut down when this bean is destroyed.
 */
package com.selsafen.security.core.listeners;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.stereotype.Component;

/**
 * @description spring容器监听器
 */
@Component
public class ApplicationContextListener implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger log = LoggerFactory.getLogger(ApplicationContextListener.class);

    private static final int DEFAULT_PERIOD = 10;

    /**
     * Static, so several listener instances or repeated refresh events still schedule the task
     * only once; it is never reset.
     */
    private static AtomicBoolean isInitialized = new AtomicBoolean(false);

    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        if (isInitialized.compareAndSet(false, true)) {
            AbstractApplicationContext context = (AbstractApplicationContext) event.getApplicationContext();
            //安排获取子系统权限
            scheduleGetSubsystemPermission(context);
        }
    }

    @PreDestroy
    public void destroy() {
        // Cancels the periodic task; without this the non-daemon scheduler thread would keep
        // running.
        executorService.shutdown();
    }

    /**
     * 安排获取子系统权限
     *
     * @param context
     */
    private void scheduleGetSubsystemPermission(AbstractApplicationContext context) {
        executorService.scheduleAtFixedRate(() -> {
            // Catching everything here matters: an exception escaping a fixed-rate task would
            // cancel all later runs.
            try {
                log.info("获取子系统系统权限....");
                if (context.isActive() && context.isRunning()) {
                    SubSystemPermissionHandler handler = context.getBean(SubSystemPermissionHandler.class);
                    handler.init();
                } else {
                    log.info("Spring容器非活动状态，此次获取子系统系统权限不执行。。。");
                }
            } catch (Exception e) {
                log.error("获取子系统权限异常", e);
            }
        }, 0, DEFAULT_PERIOD, TimeUnit.MINUTES);
    }
}
