/*
 * Empty interface with no methods; implementing types share only this type.
 */
package com.torrotro.deployit.core.rest.view;

public interface BasePreview {
}
