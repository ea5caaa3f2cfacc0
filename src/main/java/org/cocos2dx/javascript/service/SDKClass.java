/*
 * Gives every service a handler for permission results that does nothing, so SDKWrapper can pass
 * each result to every service and only services that override it respond.
 */
package org.cocos2dx.javascript.service;

/**
 * The base class of the services that SDKWrapper holds and hands the system's answers to.
 */
public class SDKClass {
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
