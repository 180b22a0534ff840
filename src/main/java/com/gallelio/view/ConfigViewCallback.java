/*
 * Declares seven callbacks covering menu colour, shadow, orientation, background colour resource,
 * audio playback and configuration changes.
 */
package com.gallelio.view;

public interface ConfigViewCallback {
    void changeMenuTextColor();

    void showShadow();

    void onShadowAlpha(float alpha);

    void onOrentationChange(int id);

    void onBackgroundUpdate(int colorResId);

    void onAudioPlayed();

    void onConfigChange();
}
