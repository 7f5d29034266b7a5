/*
 * Six outcomes: success, or a network, server, token, config or client error.
 */
package com.oblevel.sdk.news.utils;

public enum ResultCode {
    SUCCESS,
    NETWORK_ERROR,
    SERVER_ERROR,
    TOKEN_ERROR,
    CONFIG_ERROR,
    CLIENT_ERROR;
    private ResultCode() {}
}
