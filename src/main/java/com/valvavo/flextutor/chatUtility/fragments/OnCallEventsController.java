/*
 * One callback telling the implementer whether a headset is to be used.
 */
package com.valvavo.flextutor.chatUtility.fragments;

public interface OnCallEventsController {
    void onUseHeadSet(boolean on);
}
