/*
 * Declares two callbacks: one passes a float shadow alpha, the other shows the shadow.
 */
package com.gallelio.view;

public interface AudioViewCallback {
    void onShadowAlpha(float alpha);

    void showShadow();
}
