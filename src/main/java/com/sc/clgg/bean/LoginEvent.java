/*
 * Carries one int login-state code; type is final, so every change of state posts a new event.
 */
package com.sc.clgg.bean;

/** EventBus event about the login state; type 7782 logged in, 7783 logged out, 7787 login asked from a mini program. */
public class LoginEvent {
    public final int type;

    public LoginEvent(int type) {
        this.type = type;
    }
}
