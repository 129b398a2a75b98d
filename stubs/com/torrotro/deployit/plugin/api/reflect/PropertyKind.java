// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.plugin.api.reflect;

public enum PropertyKind {
    STRING
}
