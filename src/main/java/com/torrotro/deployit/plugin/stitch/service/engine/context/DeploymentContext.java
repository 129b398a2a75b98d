/*
 * Public read-only interface giving a deployed item and a deployed application, each in three
 * forms: plain, previous and current.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.context;

import com.torrotro.deployit.plugin.api.udm.Deployed;
import com.torrotro.deployit.plugin.api.udm.DeployedApplication;
import com.torrotro.xlplatform.documentation.PublicApi;

@PublicApi
public interface DeploymentContext {

    /**
     * The interface places no constraint on whether any of these may be null.
     */
    Deployed<?, ?> getDeployed();
    Deployed<?, ?> getPreviousDeployed();
    Deployed<?, ?> getCurrentDeployed();

    DeployedApplication getDeployedApplication();
    DeployedApplication getPreviousDeployedApplication();
    DeployedApplication getCurrentDeployedApplication();
}
