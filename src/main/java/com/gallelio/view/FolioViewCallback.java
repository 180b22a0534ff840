/*
 * Single-method callback an implementer receives when the shadow is clicked.
 */
package com.gallelio.view;

public interface FolioViewCallback {

    void onShadowClick();
}
