/*
 * Builds two Swagger 2 document groups from controllers under the com.selsafen and com.jieztech
 * packages, split by predicate(). Handlers that predicate() accepts go into the open group, and
 * all other scanned handlers go into the authorization group, so each one appears in exactly one
 * group. predicate() keeps every ExternalPath path out of the open group, then accepts handlers
 * marked with @IgnoreSecurity, and then accepts those whose path the IgnoreUrlHandler treats as
 * ignored. It checks paths by building a mock request. The configuration applies only when
 * Swagger's classes are on the classpath.
 */
package com.selsafen.security.core.config;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.selsafen.security.core.annotation.IgnoreSecurity;
import com.selsafen.security.core.security.access.IgnoreUrlHandler;
import com.selsafen.security.core.security.extern.DefaultExternalPath;
import com.selsafen.security.core.security.extern.ExternalPath;

import io.swagger.models.Swagger;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.ClassUtils;

import springfox.documentation.RequestHandler;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.ParameterBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.schema.ModelRef;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.ApiKey;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Parameter;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@ConditionalOnClass({Swagger.class})
@EnableSwagger2
public class SecuritySwaggerConfiguration {
    public final static String SCANN_PACKAGE_GVT = "com.selsafen";
    public final static String SCANN_PACKAGE_JIEZTECH = "com.jieztech";
    public final static String AUTHORIZATION_API_GROUP_LABEL = "认证api";
    public final static String OPEN_API_GROUP_LABEL = "开放api";

    @Autowired
    private IgnoreUrlHandler ignoreUrlHandler;

    @Autowired
    private ExternalPath externalPath;

    /**
     * 确认一个RequestHandler是否满足安全白名单的要求
     * 用于区分哪些接口不受安全控制，以便在swagger上单独作为一个页签展示
     */
    private boolean predicate(RequestHandler input) {

        // Only the first mapped pattern is checked, so a handler mapped to several paths is
        // classified by that one.
        String requestPath = input.getPatternsCondition().getPatterns().iterator().next();
        // An exact match against an external path returns false before the annotation check, so
        // even an @IgnoreSecurity handler on such a path ends up in the authorization group.
        for (int i = 0; i < externalPath.extern().length; i++) {
            if (requestPath.equals(externalPath.extern()[i])) {
                return false;
            }
        }

        //标注了 @IgnoreSecurity 的直接放行
        if (input.isAnnotatedWith(IgnoreSecurity.class) || input.findControllerAnnotation(IgnoreSecurity.class).isPresent()) {
            return true;
        }

        // 通过 ignores 配置判断，需带上请求方法
        String requestMethod = "GET";
        // Only the first declared method is used; a mapping with no method condition is treated as
        // GET.
        if (input.getRequestMapping().getMethodsCondition().getMethods().size() > 0) {
            requestMethod = input.getRequestMapping().getMethodsCondition().getMethods().iterator().next().name();
        }

        //默认处理 requestPath=/abc/123, servetPath="" 情况
        MockHttpServletRequest mockHttpServletRequest = new MockHttpServletRequest(requestMethod, requestPath);
        if (!requestPath.startsWith("/")) {
            //如果 requestPath=abc/123, 设置 servletPath=/
            mockHttpServletRequest.setServletPath("/");
        }
        // Setting pathInfo to the pattern lets a matcher that joins servletPath and pathInfo see
        // the whole path: "/abc/123" gives "" + "/abc/123".
        mockHttpServletRequest.setPathInfo(requestPath);


        // The mapping pattern is passed as written, so a template such as "/user/{id}" is tested
        // against ignore rules as literal text.
        if (ignoreUrlHandler.isIgnore(mockHttpServletRequest)) {
            return true;
        }

        // Anything not matched above needs authorization and so belongs to the authorization
        // group.
        return false;
    }

    // Applications can supply their own ExternalPath bean, and this default is used only when none
    // exists.
    @ConditionalOnMissingBean(ExternalPath.class)
    @Bean
    public ExternalPath externalPath() {
        return new DefaultExternalPath();
    }

    @Bean(value = "AuthorizationDocket")
    public Docket swagger2Docket() {
        List<Parameter> parameters = new ArrayList<>();
        // Every operation in this group shows a required Authorization header field.
        parameters.add(new ParameterBuilder()
                .name("Authorization")
                .description("请求令牌")
                .modelRef(new ModelRef("string"))
                .parameterType("header")
                .required(true)
                .build());
        ApiInfo apiInfo = new ApiInfoBuilder()
                .title("RESTful APIs")
                .description("")
                .termsOfServiceUrl("")
                .version("")
                .build();
        // Both apis() filters must accept a handler: it has to come from a scanned package and be
        // rejected by predicate().
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName(AUTHORIZATION_API_GROUP_LABEL)
                .select()
                .apis(getBasePackages(SCANN_PACKAGE_GVT, SCANN_PACKAGE_JIEZTECH))
                .apis(new Predicate<RequestHandler>() {
                    @Override
                    public boolean apply(RequestHandler input) {
                        //取反
                        return !predicate(input);
                    }
                })
                .paths(PathSelectors.any())
                .build()
                //添加登陆认证
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts())
                .globalOperationParameters(parameters)
                .apiInfo(apiInfo);
    }

    // Same package scan as the authorization group, but with predicate() not negated and with no
    // global header parameter.
    @Bean("IgnoreAuthorizationDocket")
    public Docket ignoreAuthorizationDocket() {
        List<Parameter> parameters = new ArrayList<>();
        ApiInfo apiInfo = new ApiInfoBuilder()
                .title("RESTful APIs")
                .description("")
                .termsOfServiceUrl("")
                .version("")
                .build();
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName(OPEN_API_GROUP_LABEL)
                .select()
                .apis(getBasePackages(SCANN_PACKAGE_GVT, SCANN_PACKAGE_JIEZTECH))
                .apis(new Predicate<RequestHandler>() {
                    @Override
                    public boolean apply(RequestHandler input) {
                        return predicate(input);
                    }
                })
                .paths(PathSelectors.any())
                .build()
                //添加登陆认证
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts())
                .globalOperationParameters(parameters)
                .apiInfo(apiInfo);
    }

    // Matches by package prefix, so "com.selsafen" also matches "com.selsafenx"; a null handler is excluded.
    private Predicate<RequestHandler> getBasePackages(String... basePackages) {
        return new Predicate<RequestHandler>() {
            @Override
            public boolean apply(RequestHandler input) {
                if (input == null) {
                    return false;
                }
                for (String basePackage : basePackages) {
                    if (ClassUtils.getPackageName(input.declaringClass()).startsWith(basePackage)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private List<ApiKey> securitySchemes() {
        List<ApiKey> apiKeys = Lists.newArrayList();
        // Each key becomes a header entry in Swagger UI's authorize dialog, and the values entered
        // there are sent with try-it requests.
        apiKeys.add(new ApiKey("Authorization", "Authorization", "header"));
        apiKeys.add(new ApiKey("GvtAppId", "GvtAppId", "header"));
        apiKeys.add(new ApiKey("GvtStoreId", "GvtStoreId", "header"));
        apiKeys.add(new ApiKey("GvtStoreType", "GvtStoreType", "header"));

        return apiKeys;
    }

    private List<SecurityContext> securityContexts() {
        List<SecurityContext> securityContexts = Lists.newArrayList();
        securityContexts.add(
                SecurityContext.builder()
                        .securityReferences(defaultAuth())
                        .forPaths(PathSelectors.regex("^(?!auth).*$"))
                        .build());
        return securityContexts;
    }

    // Returns one reference to the Authorization key with a single global scope, which the
    // security context applies to the matched paths.
    List<SecurityReference> defaultAuth() {
        AuthorizationScope authorizationScope = new AuthorizationScope("global", "accessEverything");
        AuthorizationScope[] authorizationScopes = new AuthorizationScope[1];
        authorizationScopes[0] = authorizationScope;
        List<SecurityReference> securityReferences = Lists.newArrayList();
        securityReferences.add(new SecurityReference("Authorization", authorizationScopes));

        return securityReferences;
    }
}
