/*
 * Carries the picked relationship both as display text and as an int index, both final, so keep
 * the two consistent when posting.
 */
package com.sc.clgg.bean;

/** EventBus event: an emergency-contact relationship was picked (text and its index). */
public class RelationshipEvent {
    public final String strShip;
    public final int intShip;

    public RelationshipEvent(String strShip, int intShip) {
        this.strShip = strShip;
        this.intShip = intShip;
    }
}
