/*
 * Two callbacks, one for accepting and one for rejecting the current session.
 */
package com.valvavo.flextutor.chatUtility.fragments;

public interface IncomeCallFragmentCallbackListener {
    void onAcceptCurrentSession();

    void onRejectCurrentSession();
}
