/*
 * Application class that inherits all behavior from QKSMSAppBase unchanged.
 */
package com.teldazo.cleanmessaginglite;

public class QKSMSApp extends QKSMSAppBase {
}
