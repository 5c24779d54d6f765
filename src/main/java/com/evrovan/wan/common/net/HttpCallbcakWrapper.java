/*
 * Supplies the HttpCallback that a transaction reports its result to.
 */
package com.evrovan.wan.common.net;

public abstract class HttpCallbcakWrapper {

    public abstract HttpCallback getHttpCallback();
}
