/*
 * Base for resolvers that need a deployment context and an input context. Subclasses pass both
 * through the constructor and read them back through the getters.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.expression.resolver;

import com.torrotro.deployit.plugin.stitch.service.engine.context.DeploymentContext;
import com.torrotro.deployit.plugin.stitch.service.engine.context.InputContext;
import com.torrotro.xlplatform.documentation.PublicApi;

@PublicApi
public abstract class AbstractContextResolver {
    private DeploymentContext deploymentContext;


    private InputContext inputContext;

    /**
     * Stores both references exactly as given, with no checks, so either one may be null if a
     * subclass passes null.
     */
    public AbstractContextResolver(DeploymentContext deploymentContext, InputContext inputContext) {
        this.deploymentContext = deploymentContext;
        this.inputContext = inputContext;
    }

    public DeploymentContext getDeploymentContext() {
        return this.deploymentContext;
    }

    public InputContext getInputContext() {
        return this.inputContext;
    }
}
