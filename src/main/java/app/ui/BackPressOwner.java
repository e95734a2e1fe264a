package app.ui;

import androidx.lifecycle.m_2;

import app.ui.v_2;

/**
 * Implementers supply the dispatcher that receives back presses.
 */
public interface BackPressOwner extends m_2 {
    v_2 getOnBackPressedDispatcher();
}
