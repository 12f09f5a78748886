/*
 * Decides whether a request targets a controller marked with IgnoreSecurity. isIgnoreSecurity
 * gathers every HandlerMapping bean from the application context and sorts them by order. It then
 * asks each mapping in turn for a handler chain for the request and checks the resolved
 * HandlerMethod's method, then its bean class, for the annotation. The mappings are rebuilt on
 * every call and nothing is cached.
 */
package com.selsafen.security.core.util.context;

import com.selsafen.security.core.annotation.IgnoreSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.HandlerMapping;

public class SpringControllerUtils {

    /**
     * @Description: 初始化映射处理器
     * @Param: ApplicationContext applicationContext
     * @return: List<HandlerMapping>
     */
    public static List<HandlerMapping> initHandlerMappings(ApplicationContext applicationContext) {
        List<HandlerMapping> handlerMappings = null;
        // Passes includeNonSingletons true and allowEagerInit false, and also takes beans from
        // parent contexts.
        Map<String, HandlerMapping> matchingBeans = BeanFactoryUtils.beansOfTypeIncludingAncestors(applicationContext, HandlerMapping.class, true, false);
        if (!matchingBeans.isEmpty()) {
            handlerMappings = new ArrayList<HandlerMapping>(matchingBeans.values());
            //按照优先级进行排序
            AnnotationAwareOrderComparator.sort(handlerMappings);
        }
        // Returns null, not an empty list, when there is no HandlerMapping bean; getHandler treats
        // null as no match.
        return handlerMappings;
    }

    /**
     * @param handlerMappings
     * @param request
     * @return HandlerExecutionChain
     * @Title: getHandler
     * @Description: 获取对应的处理器 定义方法映照请求处理器链
     * @throws Exception
     */
    public static HandlerExecutionChain getHandler(List<HandlerMapping> handlerMappings, HttpServletRequest request) throws Exception {
        if (handlerMappings != null) {
            // The first non-null chain wins, so order matters: if mappings A and then B both
            // match, A's chain is returned.
            for (HandlerMapping hm : handlerMappings) {
                HandlerExecutionChain handler = hm.getHandler(request);
                if (handler != null) {
                    return handler;
                }
            }
        }
        return null;
    }


    /**
     * @Description 功能描述:判断是否忽略安全检查
     * @Param [applicationContext, request]
     */
    public static boolean isIgnoreSecurity(ApplicationContext applicationContext, HttpServletRequest request) {
        List<HandlerMapping> handlerMappings = initHandlerMappings(applicationContext);
        try {
            HandlerExecutionChain handler = getHandler(handlerMappings, request);
            if (handler == null) {
                return false;
            }
            Object objHandler = handler.getHandler();
            if (objHandler == null) {
                return false;
            }
            // Any handler that is not a HandlerMethod falls through to false.
            if (objHandler instanceof HandlerMethod) {
                HandlerMethod handlerMethod = (HandlerMethod) objHandler;
                // The method-level annotation is checked before the class-level one, and either
                // one alone is enough to return true.
                if (handlerMethod.hasMethodAnnotation(IgnoreSecurity.class)) {
                    return true;
                }
                if (handlerMethod.getBean().getClass().getAnnotation(IgnoreSecurity.class) != null) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
