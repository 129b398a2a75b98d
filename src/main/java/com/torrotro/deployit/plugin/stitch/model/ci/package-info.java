/**
 * Marks this package with Prefix value "stitch", read through the platform's udm API.
 */
@Prefix("stitch")
package com.torrotro.deployit.plugin.stitch.model.ci;

import com.torrotro.deployit.plugin.api.udm.Prefix;
