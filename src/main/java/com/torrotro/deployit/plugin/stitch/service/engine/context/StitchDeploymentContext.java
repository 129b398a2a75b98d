/*
 * Immutable holder that implements DeploymentContext by storing six values passed to the
 * constructor and returning them unchanged from the matching getters. It has no logic of its own,
 * so what each value means depends on whoever builds it.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.context;

import com.torrotro.deployit.plugin.api.udm.Deployed;
import com.torrotro.deployit.plugin.api.udm.DeployedApplication;

public class StitchDeploymentContext implements DeploymentContext {
    private final Deployed<?, ?> deployed;
    private final Deployed<?, ?> previousDeployed;
    private final Deployed<?, ?> currentDeployed;
    private final DeployedApplication deployedApplication;
    private final DeployedApplication previousDeployedApplication;
    private final DeployedApplication currentDeployedApplication;

    /**
     * Arguments are stored as given, with no null checks. The three Deployed arguments share one
     * type, and so do the three DeployedApplication arguments, so passing them in the wrong order
     * still compiles and silently swaps values such as previous and current.
     */
    public StitchDeploymentContext(Deployed<?, ?> deployed, Deployed<?, ?> previousDeployed,
                                   Deployed<?, ?> currentDeployed, DeployedApplication deployedApplication,
                                   DeployedApplication previousDeployedApplication, DeployedApplication currentDeployedApplication) {
        this.deployed = deployed;
        this.previousDeployed = previousDeployed;
        this.currentDeployed = currentDeployed;
        this.deployedApplication = deployedApplication;
        this.previousDeployedApplication = previousDeployedApplication;
        this.currentDeployedApplication = currentDeployedApplication;
    }

    @Override
    public Deployed<?, ?> getDeployed() {
        return deployed;
    }

    @Override
    public Deployed<?, ?> getPreviousDeployed() {
        return previousDeployed;
    }

    @Override
    public Deployed<?, ?> getCurrentDeployed() {
        return currentDeployed;
    }

    @Override
    public DeployedApplication getDeployedApplication() {
        return deployedApplication;
    }

    @Override
    public DeployedApplication getPreviousDeployedApplication() {
        return previousDeployedApplication;
    }

    @Override
    public DeployedApplication getCurrentDeployedApplication() {
        return currentDeployedApplication;
    }
}
